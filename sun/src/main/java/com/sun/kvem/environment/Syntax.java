/*
 * Holds one shared list of OutputReplacer rules, and checks each byte against every rule in turn.
 */
package com.sun.kvem.environment;

public class Syntax {
    private OutputReplacer outputReplacers[] = new OutputReplacer[0];
    private static Syntax instance = null;

    public static Syntax getInstance() {
        if (instance == null) {
            instance = new Syntax();
        }
        return instance;
    }

    public void setOutputReplacerList(OutputReplacer replacers[]) {
        outputReplacers = replacers;
    }

    /**
     * Take the rule "ab" as an example. Byte 'a' moves its cursor to 1 and returns null. Byte 'b'
     * then matches at position 1, which is length minus 1, so the rule's output string is returned
     * and later rules are skipped for that byte. Any non-matching byte resets that rule's cursor
     * to 0.
     */
    public String checkMatch(byte data) {
        for (int i = 0; i < outputReplacers.length; i++) {
            byte error[] = outputReplacers[i].getErrorBytes();
            int n = outputReplacers[i].getIndex();
            if (n < error.length && data == error[n]) {
                outputReplacers[i].incrementIndex();
                if (n == error.length - 1) {
                    return outputReplacers[i].getOutputString();
                }
            } else {
                outputReplacers[i].resetIndex();
            }
        }
        return null;
    }
}
