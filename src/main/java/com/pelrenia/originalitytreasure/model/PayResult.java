/*
 * Parses once in the constructor and keeps only resultStatus and result; memo is never extracted.
 * A null raw string leaves both fields null, and so does a missing key.
 */
package com.pelrenia.originalitytreasure.model;

/**
 * The result string of an Alipay payment, "resultStatus={9000};memo={...};result={...}", split into its
 * parts. resultStatus "9000" means paid, "8000" waiting for confirmation, anything else not paid.
 */
public class PayResult {

    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = valueOf(rawResult, "resultStatus");
        result = valueOf(rawResult, "result");
    }

    /** The text between "key={" and its closing "}" (the one before the next ";" or the last one). */
    private static String valueOf(String rawResult, String key) {
        int start = rawResult.indexOf(key + "={");
        if (start < 0) {
            return null;
        }
        // Worked example: for "resultStatus={9000};memo={};result={ok}" and key resultStatus, the
        // match is at 0. Start moves past the 12-letter key and "={" to 14, and the first "};" is
        // at 18, so the value is substring(14, 18) = "9000".
        start += key.length() + 2;
        int end = rawResult.indexOf("};", start);
        if (end < 0) {
            // The last value has no "};" after it, so its end is the final "}". For key result in
            // the example above, the search for "result={" passes over "resultStatus={" and yields
            // "ok".
            end = rawResult.lastIndexOf("}");
        }
        // If the only "}" lies before start, as in "a}result={x", end < start and the value is
        // null rather than a StringIndexOutOfBoundsException.
        return end < start ? null : rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
