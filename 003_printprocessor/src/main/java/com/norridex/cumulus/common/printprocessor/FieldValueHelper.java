/*
 * Turns one field of a catalog item into display text for printing. The constructor fixes the
 * item, the field's GUID and two locales. getValue looks up the field's type and value
 * interpretation in the item collection's layout and uses them to pick an accessor and a
 * formatter. The format locale drives dates, numbers, sizes and lengths, while the display locale
 * is used only for string enum labels. A field without a value, or of a type not handled, yields
 * an empty string.
 */
package com.norridex.cumulus.common.printprocessor;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

//~----------------------------------------------------------------------------------------------
class FieldValueHelper
{
    //~------------------------------------------------------------------------------------------
    // Methods
    //~------------------------------------------------------------------------------------------
    
    //---------------------------------------------------------------------------------------------
    FieldValueHelper(Item item, GUID guid, Locale formatLocale, Locale displayLocale)
    {
        this.item = item;
        this.guid = guid;
        this.formatLocale = formatLocale;
        this.displayLocale = displayLocale;
    }
    //---------------------------------------------------------------------------------------------
    public String getValue()
    {
        // Starts empty, so any path that assigns nothing returns "": a missing value, an unlisted
        // field type, or a categories field on a non-record item.
        String value = "";
        if (item.hasValue(guid))
        {
            // The categories field is read through RecordItem rather than through the layout's
            // field definition; items of other kinds leave the value empty.
            if (guid.equals(GUID.UID_REC_CATEGORIES))
            {
                if (item instanceof RecordItem)
                {
                    RecordItem recordItem = (RecordItem)item;
                    value = recordItem.getCategoriesValue().getDisplayString();
                }
            } 
            else
            {
                // The field definition from the collection's layout gives the type, which selects
                // the accessor, and the value interpretation, which selects the formatter within
                // that type.
                Layout layout = item.getItemCollection().getLayout();
                FieldDefinition fieldDefinition = layout.getFieldDefinition(guid);
                int type = fieldDefinition.getFieldType();
                int vi = fieldDefinition.getValueInterpretation();
                switch(type)
                {
                    case 0: // string
                        value = item.getStringValue(guid);
                        break;
                    case 2: // integer
                        int intValue = item.getIntValue(guid);
                        // An int is formatted according to its interpretation; with no listed
                        // interpretation it prints plainly, so 42 becomes "42".
                        switch (vi)
                        {
                            case 5: // date only
                                DateOnlyFieldValue dateOnlyFieldValue = new DateOnlyFieldValue(intValue);
                                value = dateOnlyFieldValue.getDisplayString(formatLocale);
                                break;
                            case 6: // time only
                                TimeOnlyFieldValue timeOnlyFieldValue = new TimeOnlyFieldValue(intValue);
                                value = timeOnlyFieldValue.getDisplayString(formatLocale);
                                break;
                            case 4: // data size
                                DataSizeFieldValue dataSizeFieldValue = new DataSizeFieldValue(intValue);
                                value = dataSizeFieldValue.getDisplayString(formatLocale);
                                break;
                            default:
                                value = Integer.toString(intValue);
                        }
                        break;
                    case 9: // long
                        long longValue = item.getLongValue(guid);
                        // Long fields only distinguish data size; any other interpretation prints
                        // the raw number.
                        switch (vi)
                        {
                        case 4: // data size
                            {
                                DataSizeFieldValue dataSizeFieldValue = new DataSizeFieldValue(longValue);
                                value = dataSizeFieldValue.getDisplayString(formatLocale);
                                break;
                            }
                        default:
                            value = Long.toString(longValue);
                        }
                        break;
                    case 1: // boolean
                        value = Boolean.toString(item.getBooleanValue(guid));
                        break;
                    case 4: // date
                        Date dateValue = item.getDateValue(guid);
                        // Date and time are formatted separately, short date then medium time, and
                        // joined with one space, both in the format locale.
                        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, formatLocale);
                        DateFormat timeFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, formatLocale);
                        StringBuilder sb = new StringBuilder(dateFormat.format(dateValue));
                        sb.append(' ');
                        sb.append(timeFormat.format(dateValue));
                        value = sb.toString();
                        break;
                    case 3: // floating point
                        switch (vi)
                        {
                            case 3: // length in inch
                                value = item.getLengthInInchValue(guid).getDisplayString(formatLocale);
                                break;
                            default:
                                // Plain doubles keep at most two fraction digits, so 1234.567 in
                                // Locale.US prints as "1,234.57".
                                NumberFormat nf = NumberFormat.getNumberInstance(formatLocale);
                                nf.setMaximumFractionDigits(2);
                                value = nf.format(item.getDoubleValue(guid));
                        }
                        break;
                    case 7: // string enum
                        // Any exception while reading or rendering the enum is swallowed, so the
                        // result stays empty.
                        try
                        {
                            value = item.getStringEnumValue(guid).getDisplayString(displayLocale);
                        }
                        catch(Exception e)
                        {
                            // value stays empty
                        }                   
                        break;
                }
            }
        }
        return value;
    }

    
    //~------------------------------------------------------------------------------------------
    // Instance Variables
    //~------------------------------------------------------------------------------------------
    private Item item;
    private GUID guid;
    /**
     * Locale for dates, times, numbers, sizes and lengths.
     */
    private Locale formatLocale;
    /**
     * Locale used only for string enum display text.
     */
    private Locale displayLocale;
}
