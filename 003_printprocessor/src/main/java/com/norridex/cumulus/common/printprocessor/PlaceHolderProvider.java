/*
 * Contract for finding placeholder tokens in a string and resolving each token to its replacement
 * value.
 */
package com.norridex.cumulus.common.printprocessor;

import java.util.Set;

//~------------------------------------------------------------------------------------------

public interface PlaceHolderProvider
{

    public Set<String> getPlaceHolders(String inputString);
    
    public String getPlaceHolderValue(String placeHolder);
    
}
