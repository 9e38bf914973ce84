/*
 * Holds one replacement rule used by Syntax.checkMatch: the byte sequence to watch for, the text
 * to output in its place, and a cursor counting how many of those bytes have matched in a row.
 */
package com.sun.kvem.environment;

public class OutputReplacer {
    private int index = 0;
    private byte[] error;
    private String outputString;

    public OutputReplacer(String errorString, String outputString) {
        this.error = errorString.getBytes();
        this.outputString = outputString;
    }

    public byte[] getErrorBytes() {
        return error;
    }

    public void incrementIndex() {
        index++;
    }

    public int getIndex() {
        return index;
    }

    public void resetIndex() {
        index = 0;
    }

    public String getOutputString() {
        return outputString;
    }
}
