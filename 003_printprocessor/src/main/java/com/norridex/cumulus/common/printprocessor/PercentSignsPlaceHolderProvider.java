/*
 * Finds percent-sign placeholders in text and supplies their values by asking the user in a Swing
 * input dialog. getPlaceHolders collects the distinct tokens, and getPlaceHolderValue resolves
 * each one. Answers are cached in a per-instance map, so a given answer is asked for only once.
 */
package com.norridex.cumulus.common.printprocessor;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;

public class PercentSignsPlaceHolderProvider implements PlaceHolderProvider
{

    //~------------------------------------------------------------------------------------------
    // METHODS
    //~------------------------------------------------------------------------------------------

    //---------------------------------------------------------------------------------------------
    @Override
    public Set<String> getPlaceHolders(String inputString)
    {
        // Each match is a % plus the run of non-whitespace after it, so "Page %no of %total" gives
        // "%no" and "%total". A bare "%" also matches, and the set drops duplicates and keeps no
        // order.
        Matcher matcher = pattern.matcher(inputString);
        Set<String> result = new HashSet<String>();
        while (matcher.find())
        {
            result.add(matcher.group());
        }
        return result;
    }

    //---------------------------------------------------------------------------------------------
    @Override
    public String getPlaceHolderValue(String placeHolder)
    {
        String value = filledPlaceHolder.get(placeHolder);
        if (value == null)
        {
            // The prompt shows the placeholder without its leading %. A cancelled dialog returns
            // null, and a stored null fails the cache check, so the next call asks again.
            value = JOptionPane.showInputDialog(null, bundleHelper.getStringFromBundle("printprocessor.pdf.headerfooter.userplaceholder.askforvalue.label", new Object[] { placeHolder.substring(1)}));
            filledPlaceHolder.put(placeHolder, value);
        }
        return value;
    }

    //~------------------------------------------------------------------------------------------
    // INSTANCE VARIABLES
    //~------------------------------------------------------------------------------------------
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(PercentSignsPlaceHolderProvider.class.getClassLoader(), "printprocessor");
    private static Pattern pattern = Pattern.compile("%\\S*");
    private Map<String, String> filledPlaceHolder = new HashMap<String, String>();

}
