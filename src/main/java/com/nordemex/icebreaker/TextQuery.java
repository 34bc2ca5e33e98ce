package com.nordemex.icebreaker;

import android.widget.EditText;

// One text-query dialog; the native engine polls it through getTextQuery and reads these fields
// through JNI.
public class TextQuery {
	public int handle;
	public EditText textbox;
	public String value;
	// 1 while the dialog is open, 2 once it has closed.
	public int status;
	public long timestamp;
}
