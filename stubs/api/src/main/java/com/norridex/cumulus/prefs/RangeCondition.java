// Stand-in of the host's Java API (the host cannot be had): a helper of the range conditions, not called by the project.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.db.statistics.FieldData;
import java.util.List;
import java.util.Locale;

/**
 * What the conditions on numbers, sizes, lengths, resolutions, dates and times share: see
 * RangeState for their modes. A range limit is valid once set and until invalidated; limits are
 * inclusive. The typed limits and value lists stay with each condition.
 */
abstract class RangeCondition<D extends FieldData, C extends Enum<C>, M extends Enum<M>> {

    final RangeState state;
    private final Class<D> dataType;
    private final Class<C> comparisonModes;
    private final Class<M> matchModes;

    RangeCondition(ConditionPart part, Class<D> dataType, Class<C> comparisonModes, Class<M> matchModes) {
        this.state = new RangeState(part);
        this.dataType = dataType;
        this.comparisonModes = comparisonModes;
        this.matchModes = matchModes;
    }

    /** Raises InvalidStateException if the condition is incomplete or contradictory. */
    public void checkConfiguration(Object unused) {
        state.check();
    }

    public List<D> getComparisonExistingValues() {
        return state.existing(dataType);
    }

    public void setComparisonExistingValues(List<D> existingValues) {
        state.setExisting(existingValues);
    }

    public C getComparisonMode() {
        return state.comparisonMode(comparisonModes);
    }

    public void setComparisonMode(C comparisonMode) {
        state.setComparisonMode(comparisonMode);
    }

    public M getMatchMode() {
        return state.matchMode(matchModes);
    }

    public void setMatchMode(M matchMode) {
        state.setMatchMode(matchMode);
    }

    public boolean isComparisonRangeFromValueValid() {
        return state.fromValid();
    }

    public void invalidateComparisonRangeFromValue() {
        state.invalidateFrom();
    }

    public boolean isComparisonRangeToValueValid() {
        return state.toValid();
    }

    public void invalidateComparisonRangeToValue() {
        state.invalidateTo();
    }

    /** E.g. 'Size is between 1 KB and 2 MB', 'Pages is one of 1, 2', 'Pages has no value'. */
    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition) {
        return state.text(ConditionTexts.fieldName(fieldDefinition), formatter(locale, fieldDefinition));
    }

    /** How the condition shows one of its stored core values. */
    abstract RangeState.Formatter formatter(Locale locale, FieldDefinition fieldDefinition);
}
