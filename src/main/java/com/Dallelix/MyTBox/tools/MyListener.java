/*
 * Declares callbacks: a notice with title and description, an error result, a refresh with flag,
 * title and data, plus two no-argument calls.
 */
package com.Dallelix.MyTBox.tools;

import com.Dallelix.MyTBox.iTBoxUtilClient;

public interface MyListener {
	public void shownotice(String title, String description);
	public void showarning(iTBoxUtilClient.GetResultInfo err);
	public void refreshActivity(boolean activity , String title, Object data);
	public void retrylogin();
	public void releaseButton();
}
