// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import com.norridex.cumulus.constants.AssetUsage;
import com.norridex.cumulus.fieldvalue.AssetReference;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.LabelFieldValue;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.UserUIDFieldValue;
import java.util.Date;
import java.util.Map;
import java.util.Set;

public class Item {

    public void clearValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Asset convertAsset(Asset asset, GUID guid, String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public AssetReference getAssetReferenceValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public byte[] getBinaryValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean getBooleanValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getCatalogID() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public CumulusSession getCumulusSession() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public DataSizeFieldValue getDataSizeValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public DateOnlyFieldValue getDateOnlyValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Date getDateValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public double getDoubleValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getID() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getIntValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public ItemCollection getItemCollection() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public LabelFieldValue getLabelValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public LengthInInchFieldValue getLengthInInchValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public long getLongValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Pixmap getPictureValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public RatingFieldValue getRatingValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public ResolutionFieldValue getResolutionValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public StringEnumFieldValue getStringEnumValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public String getStringValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public ItemCollection getTableValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public TimeOnlyFieldValue getTimeOnlyValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public UserUIDFieldValue getUserUIDValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public boolean hasValue(GUID guid) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void logUsage(AssetUsage assetUsage, String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void save() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setBooleanValue(GUID guid, boolean b) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setDataSizeValue(GUID guid, DataSizeFieldValue dataSizeFieldValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setDateOnlyValue(GUID guid, DateOnlyFieldValue dateOnlyFieldValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setDateValue(GUID guid, Date date) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setDoubleValue(GUID guid, Double d) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setIntValue(GUID guid, int i) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setLabelValue(GUID guid, LabelFieldValue labelFieldValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setLengthInInchValue(GUID guid, LengthInInchFieldValue lengthInInchFieldValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setLongValue(GUID guid, long l) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setRatingValue(GUID guid, RatingFieldValue ratingFieldValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setResolutionValue(GUID guid, ResolutionFieldValue resolutionFieldValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setStringEnumValue(GUID guid, StringEnumFieldValue stringEnumFieldValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setStringValue(GUID guid, String string) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void setTimeOnlyValue(GUID guid, TimeOnlyFieldValue timeOnlyFieldValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void updateFormulaFields(Object objectValue, boolean b) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public Map<GUID,String> validate(Set<GUID> set, Object objectValue) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }
}
