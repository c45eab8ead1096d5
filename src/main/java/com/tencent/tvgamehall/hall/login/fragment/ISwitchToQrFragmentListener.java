/*
 * Lets a QR fragment's switch control ask its host to show another account's fragment.
 */
package com.tencent.tvgamehall.hall.login.fragment;

import com.tencent.common.util.Constant.AccountType;

public interface ISwitchToQrFragmentListener {
	public void switchToQrFragment(AccountType aType);
}
