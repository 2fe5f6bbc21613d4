/*
 * Callback that reports, by number, which poll option was tapped.
 */
package com.valrerex.openupapp.adapters;

public interface OnPollAnswered
{
    void onPollAnswered(int optionTappedNumber);
}
