/*
 * Lists the four steps of choosing a new pattern, each holding its header string resource, a
 * footer id and whether drawing is allowed; every constant passes -1 and true.
 */
package com.telnono.applocker.ui.pattern;

import com.telnono.applocker.R;

public enum Stage {

	Introduction(R.string.lockpattern_recording_intro_header, -1, true), 
	ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short, -1,true), 
	NeedToConfirm(R.string.lockpattern_need_to_confirm, -1,true), 
	ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong,-1, true);

	final int footerMessage;
	final int headerMessage;

	final boolean patternEnabled;

	Stage(int headerMessageId, int footerMessageId, boolean patternEnabled) {
		this.headerMessage = headerMessageId;
		this.footerMessage = footerMessageId;
		this.patternEnabled = patternEnabled;
	}
}
