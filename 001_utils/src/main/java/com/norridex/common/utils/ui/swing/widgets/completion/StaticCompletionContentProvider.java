package com.norridex.common.utils.ui.swing.widgets.completion;

import com.norridex.common.utils.obj.Str;
import com.norridex.cumulus.utils.FieldFormulaFunctions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * A very simple completion content provider that works with a set of static strings as completion
 * entries.
 */
public class StaticCompletionContentProvider implements CompletionContentProvider {
    private Map entries;
    private boolean supportCamelHumps = false;

    /**
     * Creates a new StaticCompletionContentProvider that doesn't support "camel humps". Creates
     * a completion content provider that recognizes all of the provided <code>someEntries</code> as
     * completion values. Providing the individual completion entries is up to the user of the provider.
     *
     * @param someEntries a map of String/FieldFormulaFunctions.FunctionDescriptor pairs recognized as valid
     */
    public StaticCompletionContentProvider(Map someEntries) {
        this(someEntries, false);
    }

    /**
     * Creates a new StaticCompletionContentProvider that might support "camel humps" for lookup of entries.
     * Creates a completion content provider that recognizes all of the provided <code>someEntries</code> as
     * completion values. Providing the individual completion entries is up to the user of the provider.
     *
     * @param someEntries        a map of possible entries
     * @param aSupportCamelHumps should the provider support "camel humps" for finding in the lookup
     */
    public StaticCompletionContentProvider(Map someEntries, boolean aSupportCamelHumps) {
        // Copied into a TreeMap, so keys are kept sorted and must be non-null and mutually
        // comparable. Later changes to someEntries are not seen. Keys are read as Strings and
        // values as FieldFormulaFunctions.FunctionDescriptor below, so other types fail with a
        // ClassCastException.
        entries = new TreeMap();
        entries.putAll(someEntries);
        supportCamelHumps = aSupportCamelHumps;
    }

    /**
     * This method returns the complete signature of the function that is active at the current cursor position.
     *
     * @param currentContent       the content of the completion component
     * @param currentCaretPosition the current position of the caret
     * @return the signature of the active function, or <code>null</code> if there is none
     */
    public String getContextDeclaration(String currentContent, int currentCaretPosition) {
        String function = getContextFunction(currentContent, currentCaretPosition);
        if (!Str.isEmpty(function))
            return getFunctionDeclaration(function);
        return null;
    }

    /**
     * This method returns the help for the function that is active at the current cursor position.
     *
     * @param currentContent       the content of the completion component
     * @param currentCaretPosition the current position of the caret
     * @return the help of the active function, or <code>null</code> if there is none
     */
    public String getContextHelp(String currentContent, int currentCaretPosition) {
        String function = getContextFunction(currentContent, currentCaretPosition);
        if (!Str.isEmpty(function))
            return getFunctionHelp(function);
        return null;
    }

    // For a given position decides if a function is active at the current cursor position
    // If the cursor is 'in' a function:
    // - finds opening brace of parameter list
    // - extracts function name in front of the found brace
    private String getContextFunction(String currentContent, int currentCaretPosition) {
        String result = null;
        // A caret at 0 never yields a function. The scans below read the character before the
        // caret, so the caret must not exceed the content length.
        if (currentCaretPosition > 0) {
            //check if current word is a function already
            int contentLength = currentContent.length();
            StringBuffer currentContext = new StringBuffer();
            boolean foundEnd = false;
            char current;
            int index = currentCaretPosition;

            // want current or following chars
            while (index < contentLength && !foundEnd) {
                current = currentContent.charAt(index);
                if (CompletionManager.isWordSeparator(current)) {
                    foundEnd = true;
                } else {
                    currentContext.append(current);
                    index++;
                }
            }

            // now prepending previous chars
            foundEnd = false;
            index = currentCaretPosition - 1;
            while (index >= 0 && !foundEnd) {
                current = currentContent.charAt(index);
                if (CompletionManager.isWordSeparator((current))) {
                    foundEnd = true;
                } else {
                    currentContext.insert(0, current);
                    index--;
                }
            }
            // If the word under the caret is itself a known function name, it wins over any
            // enclosing call.
            if (isFunction(currentContext.toString()))
                result = currentContext.toString();
            else {
                index = currentCaretPosition - 1;
                // search backward for opening; look only in the current statetement
                // do not cross a ')'
                boolean foundBrace = false;
                foundEnd = false;
                // Walks back to the nearest '(' before the caret, passing over arguments. A ')' on
                // the way ends the search with no result, so once a nested call has closed nothing
                // is reported. After the '(' only separators are skipped, and the first other
                // character ends the function name. Index 0 is not examined by this loop.
                while (index > 0 && !foundEnd) {
                    current = currentContent.charAt(index);
                    if (current == '(') {
                        foundBrace = true;
                        index--;
                    } else if (current == ')') {
                        // we passed along in backward-mode a preceding function
                        foundBrace = false;
                        foundEnd = true;
                    } else if (foundBrace) {
                        // had a '(' already
                        if (CompletionManager.isWordSeparator(current))
                            index--;
                        else
                            foundEnd = true;
                    } else {
                        // no '(' yet, continue search backwards
                        index--;
                    }
                }

                // Reads the name backward from where the search stopped, up to the previous
                // separator. It counts only if it is a known key.
                if (foundBrace) {
                    currentContext = new StringBuffer();
                    foundEnd = false;
                    while (index >= 0 && !foundEnd) {
                        current = currentContent.charAt(index);
                        if (CompletionManager.isWordSeparator((current))) {
                            foundEnd = true;
                        } else {
                            currentContext.insert(0, current);
                            index--;
                        }
                    }

                    if (isFunction(currentContext.toString())) {
                        result = currentContext.toString();
                    }
                }
            }
        }
        return result;
    }

    // Indicates if the given token is a function.
    private boolean isFunction(String functionName) {
        // Exact, case-sensitive match against the keys.
        return entries.keySet().contains(functionName);
    }

    // Returns the signature for a given function.
    private String getFunctionDeclaration(String functionName) {
        FieldFormulaFunctions.FunctionDescriptor functionDescriptor = (FieldFormulaFunctions.FunctionDescriptor) entries.get(functionName);
        if (functionDescriptor != null)
            return functionDescriptor.getFunctionSignature();
        else
            return null;
    }

    // Returns the help for a given function.
    private String getFunctionHelp(String functionName) {
        FieldFormulaFunctions.FunctionDescriptor functionDescriptor = (FieldFormulaFunctions.FunctionDescriptor) entries.get(functionName);
        if (functionDescriptor != null)
            return functionDescriptor.getFunctionHelp();
        else
            return null;
    }


    /**
     * Completion entries are matches of the entred prefix against the keys of the known entries,
     * either by a simple prefix match or by a "camel humps" lookup. If no entries match, an empty
     * collection is returned.
     *
     * @param currentContent       the content of the completion component
     * @param currentCaretPosition the current position of the caret
     * @param prefix               the preceding prefix, the beginning of which the complete entries should start with
     * @return a collection of matching String entries, sorted by alphabetical order
     */
    public Collection getCompletionEntries(String currentContent, int currentCaretPosition, String prefix) {
        // A TreeSet returns the matches sorted and without duplicates. With no match it stays
        // empty, never null.
        Set returnSet = new TreeSet();
        if (supportCamelHumps) {
            // The camel humps lookup keeps the prefix's case, because its upper case letters mark
            // the parts.
            processCamelHumpsRequest(prefix, entries.keySet(), returnSet);
        } else {
            // Only the plain lookup lowercases the prefix, and keys are compared ignoring case. So
            // " Len " matches both "length" and "Length". A null prefix throws here.
            prefix = prefix.trim().toLowerCase();
            findMatchingEntries(prefix, returnSet);
        }

        return returnSet;
    }


    // This method searches the set of entries for proposals that would match against a
    // lookup looking for "camel humps". The prefix is split at its upper case letters
    // (e.g., type "DS" or "DoS" to get completion entries such as "DoSomething"), and every
    // part must be the beginning of the corresponding word of the entry.
    protected void processCamelHumpsRequest(String prefix, Set entries, Set returnSet) {
        int countUC;
        boolean isValid;
        int lastIdx;
        char aChar;
        String lookedValue;
        String foundValue;
        String entry;
        String restOfEntry;

        List foundCamelHumps = new ArrayList();

        // now compute all words that represent one prefix we are looking for
        prefix = prefix.trim();

        char[] chars = prefix.toCharArray();
        int lastStartIdx = 0;

        // Example: "DoS" splits into "", "Do" and "S". The leading empty part comes from the
        // capital at index 0 and pairs with the empty text before an entry's first capital. "DS"
        // gives "", "D", "S". "ds" stays one part and matches only entries whose text before the
        // first capital starts with "ds".
        for (int i = 0; i < chars.length; i++) {
            aChar = chars[i];
            // every upper case letter starts a new word of the prefix
            if (Character.isUpperCase(aChar)) {
                // found-new word!
                foundCamelHumps.add(prefix.substring(lastStartIdx, i));
                lastStartIdx = i;
            }
        }

        // add the rest of the String, now we have all tokens we will search for
        foundCamelHumps.add(prefix.substring(lastStartIdx, prefix.length()));

        // An empty prefix leaves a single empty part, which every entry matches.
        int lookedSize = foundCamelHumps.size();

        // now check if the all of the found camel hump sub elements matches the content of any entry.
        for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
            entry = (String) iterator.next();

            chars = entry.toCharArray();
            lastIdx = 0;
            countUC = 0;
            isValid = true;

            // check against all upper case letters of the current entry
            for (int i = 0; i < chars.length; i++) {
                // Each capital in the entry closes a segment, which must start with the matching
                // prefix part. Example: "DoSomething" against "", "Do", "S" checks "" at index 0
                // and "Do" at index 2, then the rest "Something" against "S". Capitals after all
                // parts are used are ignored, so longer entries still match.
                if (isValid && countUC < lookedSize) {
                    aChar = chars[i];

                    // the index of the found upper case letter MUST directly match our camel hump search
                    // index, no "wild card" index matches are allowed!
                    if (Character.isUpperCase(aChar)) {
                        foundValue = entry.substring(lastIdx, i);
                        if ((lookedSize > countUC) && isValid) {
                            lookedValue = (String) foundCamelHumps.get(countUC);
                            isValid = foundValue.startsWith(lookedValue);
                        }
                        lastIdx = i;
                        countUC++;
                    }
                }
            }
            // check the rest of the entry, if further camel humps are needed.
            restOfEntry = entry.substring(lastIdx, entry.length());

            // if the resulting rest after the substring is empty, we skip this
            if (isValid && !Str.isEmpty(restOfEntry)) {
                if ((lookedSize > countUC) && isValid) {
                    lookedValue = (String) foundCamelHumps.get(countUC);
                    isValid = restOfEntry.startsWith(lookedValue);
                }
                countUC++;
            }

            // now we might verify, if this entry is really a candidate for adding it
            // to the proposals. We check, if we have found at least as many elements
            // as specified in the lookup-request.
            if (countUC < lookedSize) {
                isValid = false;
            }

            if (isValid) {
                returnSet.add(entry);
            }
        }
    }

    // Find entries that matche the given prefix using a simple startsWith match
    protected void findMatchingEntries(String prefix, Set returnSet) {
        for (Iterator iterator = entries.keySet().iterator(); iterator.hasNext();) {
            String string = (String) iterator.next();
            // An empty prefix matches every key, so it lists all keys.
            if (string.regionMatches(true, 0, prefix, 0, prefix.length()) || Str.isEmpty(prefix)) {
                returnSet.add(string);
            }
        }
    }

    /**
     * A completion entry as a CompletionPopupAction offers it: the finished name is the text
     * inserted when the entry is chosen; when it is empty, the entry's key is inserted.
     */
    public static class CompletionEntry {
        private String finishedName;

        public CompletionEntry(String finishedName) {
            this.finishedName = finishedName;
        }

        public String getFinishedName() {
            return finishedName;
        }
    }
}
