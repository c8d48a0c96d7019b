package com.welbenor.jeuler.wingymandroidnative;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Shared focus listener for numeric fields. The text watcher is attached only to the focused
 * field, and SaveData receives each value that needs no correction.
 */
public abstract class NumberInputWatcher implements View.OnFocusChangeListener{
	
	private EditText mFocusEditTextView;
	
	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			StringBuilder corrected_string = new StringBuilder(s.toString());
			int s_length = corrected_string.length();
			// Drops one leading zero unless a '.' follows it. For example, "07" becomes "7" and
			// "0.5" stays as it is.
			if (s_length > 0 && corrected_string.charAt(0) == '0' && s_length > 1) {
				char char_at_one = corrected_string.charAt(1);
				if (char_at_one != '.' || char_at_one == '0')
					corrected_string.replace(0, 1, "");
			}
			// Unchanged non-empty text is saved. Otherwise the corrected text is written back,
			// which runs this method again, and that second pass saves it. Empty text is saved
			// only as the "0" it becomes on blur.
			if (s.toString().equals(corrected_string.toString()) && s_length > 0)
				SaveData(mFocusEditTextView, corrected_string.toString());
			else
				s.replace(0, s.length(), corrected_string.toString());
		}
		
	};

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus)
		{
			mFocusEditTextView = (EditText)v;
			mFocusEditTextView.addTextChangedListener(mTextWatcher);
		}
		else if (mFocusEditTextView != null){
			// The watcher is removed before the normalizing edits below, so only the "0" that
			// replaces empty text reaches SaveData, directly; the other edits keep the value.
			mFocusEditTextView.removeTextChangedListener(mTextWatcher);
			Editable s = mFocusEditTextView.getText();
			// On blur, empty text becomes "0", a trailing '.' is removed, and a leading '.' gets a
			// "0" in front of it.
			if (s.length() == 0) {
				mFocusEditTextView.setText("0");
				SaveData(mFocusEditTextView, "0");
			}
			else if (s.charAt(s.length() - 1) == '.')
				s.replace(s.length() - 1, s.length(), "");
			else if (s.charAt(0) == '.')
				s.insert(0, "0");
		}
	}
	
	protected abstract void SaveData(EditText edit_text, String string_value);

}
