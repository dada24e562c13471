/*
 * Binds ten postcode checkboxes, whose tags are the codes, and keeps their checked set in a
 * postcode preference file keyed by user email. Saved codes are restored only when the stored
 * email matches the current user; otherwise every box starts checked. Each toggle rebuilds a
 * comma-joined list of the checked tags and stores it, with an empty string meaning all ten. At
 * least one box must stay checked. Each save sets the shared reload flag, and the title row
 * returns to the auction filter view.
 */
package com.sc.taxishark.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.SettingActivity;
import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.utils.LogUtil;
import com.sc.taxishark.utils.Util;

import java.util.HashSet;

public class SettingPostCodeView extends LinearLayout {
	private Context mContext;
	private View mContentView;

	/**
	 * Fixed at ten. Index 9 is bound to the cbpostcodesc view, and the save logic compares the
	 * checked count to this length.
	 */
	private CheckBox[] cbPostCodes = new CheckBox[10];
	/**
	 * Index of the last checked box found in the latest save scan. It is only logged.
	 */
	private int choiceindex = 0;
	/**
	 * Tags toggled through boxes built by genearCheckBox; the ten bound boxes do not use it.
	 */
	private HashSet<String> checkedTagSet = new HashSet<String>();
	private TextView showtotal;
	private TaxisharkApplication taxisharkApp;
	private TaxiSharkSharedPreferencesUtil sharedPreferencesUtil;

	public SettingPostCodeView(Context context, View contentView) {
		super(context);
		mContext = context;
		mContentView = contentView;
		taxisharkApp = TaxisharkApplication.getInstance();
		sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil.newInstance("com.sc.taxishark.postcode");
		initSettingView();
	}

	private void initSettingView() {
		cbPostCodes[0] = (CheckBox) mContentView.findViewById(R.id.cbpostcode1);
		cbPostCodes[1] = (CheckBox) mContentView.findViewById(R.id.cbpostcode2);
		cbPostCodes[2] = (CheckBox) mContentView.findViewById(R.id.cbpostcode3);
		cbPostCodes[3] = (CheckBox) mContentView.findViewById(R.id.cbpostcode4);
		cbPostCodes[4] = (CheckBox) mContentView.findViewById(R.id.cbpostcode5);
		cbPostCodes[5] = (CheckBox) mContentView.findViewById(R.id.cbpostcode6);
		cbPostCodes[6] = (CheckBox) mContentView.findViewById(R.id.cbpostcode7);
		cbPostCodes[7] = (CheckBox) mContentView.findViewById(R.id.cbpostcode8);
		cbPostCodes[8] = (CheckBox) mContentView.findViewById(R.id.cbpostcode9);
		cbPostCodes[9] = (CheckBox) mContentView.findViewById(R.id.cbpostcodesc);
		showtotal = (TextView) mContentView.findViewById(R.id.showtotal);
		//first get saved postcode from sharedprefence.
		String postcodeStr = sharedPreferencesUtil.getPostCode();
		String postcodeUser = sharedPreferencesUtil.getPostCodeEmail();
		// A saved empty string, which stands for "all checked", also lands in the else branch, so
		// all ten come back checked.
		if (!TextUtils.isEmpty(postcodeStr) && postcodeUser.equals(TaxisharkUser.getInstance().getUserEmail())) {
			String[] codeArray = postcodeStr.split(",");
			for (String postCode : codeArray) {
				// Each saved code is the tag of its checkbox, e.g. "3" or "1118".
				for (CheckBox cb : cbPostCodes) {
					if (postCode.equals(cb.getTag())) cb.setChecked(true);
				}
			}
		} else {
			for (int i = 0; i < cbPostCodes.length; i++) {
				cbPostCodes[i].setChecked(true);
			}
		}
		
		LinearLayout llBackToExplanation=(LinearLayout)mContentView.findViewById(R.id.LL_setting_title);
		llBackToExplanation.setClickable(true);
		llBackToExplanation.setFocusable(true);
		llBackToExplanation.setOnClickListener(onClickListener);
		// Listeners are attached only after restoring, so the setChecked calls above do not
		// trigger saves.
		for (int i = 0; i < cbPostCodes.length; i++) {
			cbPostCodes[i].setOnCheckedChangeListener(changeListener);
		}
	}
	
	private View.OnClickListener onClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.LL_setting_title:
				((SettingActivity)mContext).setDriverActionFilterView();
				break;

			default:
				break;
			}
		}
	};

	private CompoundButton.OnCheckedChangeListener changeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			savePostCode(buttonView);
		}
	};

	/**
	 * Scans every box rather than only the one toggled. With tags "3" and "1118" checked it builds
	 * ",3,1118", then drops the leading comma to store "3,1118".
	 */
	private void savePostCode(CompoundButton buttonView) {
		String postcodes = "";
		int checkedCount = 0;
		for (int i = 0; i < cbPostCodes.length; i++) {
			if (cbPostCodes[i].isChecked()) {
				checkedCount++;
				postcodes += ",";
				postcodes += cbPostCodes[i].getTag().toString();
				choiceindex = i;
			}
		}

		// Re-checking the box fires changeListener again. That nested save sees one checked box
		// and stores it.
		if (checkedCount == 0) {
			LogUtil.i("Clickindex", "choiceindex--->" + choiceindex);
			// at least one code must stay selected, so re-check it
			buttonView.setChecked(true);
			Util.showToast(mContext, R.string.msg_min_select);
		} else {
			showtotal.setVisibility(View.VISIBLE);
			showtotal.setText(R.string.msg_saved);
			String strPostCode = postcodes.substring(1);
			// All ten checked is stored as an empty string, which the restore step reads as "all
			// checked".
			if (checkedCount == cbPostCodes.length) {
				strPostCode = "";
			}
			
			LogUtil.e("View", strPostCode);
			//write into shared preference.
			sharedPreferencesUtil.rememberPostCode(strPostCode, TaxisharkUser.getInstance().getUserEmail());
			// As the auction-type box does: the service's timer reloads the live list under the new codes.
			MemorySharedData.getInstance().setIsNeedReload(true);
		}
	}

	/**
	 * Builds a box whose text and tag are the same string, starts it checked when the tag is in
	 * checkedTagSet, and flips the tag's membership on each toggle.
	 */
	private CheckBox genearCheckBox(String text) {
		CheckBox checkBox = new CheckBox(mContext);
		checkBox.setText(text);
		checkBox.setTag(text);
		checkBox.setTextColor(getResources().getColor(R.color.grey));
		checkBox.setChecked(checkedTagSet.contains(text));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				String tag = (String) buttonView.getTag();
				if (checkedTagSet.contains(tag)) {
					checkedTagSet.remove(tag);
				} else {
					checkedTagSet.add(tag);
				}
			}
		});
		return checkBox;
	}
}
