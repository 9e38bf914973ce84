package com.sun.kvem.environment;

public class Syntax {
    private OutputReplacer errorsString[] = new OutputReplacer[0];
    private static Syntax instance = null;

    public static Syntax getInstance() {
        if (instance == null) {
            instance = new Syntax();
        }
        return instance;
    }

    public void setOutputReplacerList(OutputReplacer error[]) {
        errorsString = error;
    }

    /**
     * Advances a replacer when data equals its next expected byte and resets it otherwise. A byte
     * that breaks a match is not retried as a new start. Returns the first completed replacement,
     * leaving later replacers unchanged, or null.
     */
    public String checkMatch(byte data) {
        for (int i = 0; i < errorsString.length; i++) {
            byte error[] = errorsString[i].getErrorBytes();
            int n = errorsString[i].getIndex();
            if (n < error.length && data == error[n]) {
                errorsString[i].incrementIndex();
                if (n == error.length - 1) {
                    return errorsString[i].getOutputString();
                }
            } else {
                errorsString[i].resetIndex();
            }
        }
        return null;
    }
}
