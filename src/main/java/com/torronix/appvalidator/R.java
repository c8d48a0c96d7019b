package com.torronix.appvalidator;

public final class R {

	public static final class layout {
		public static final int dialog = 0x7f04003a;
	}

	public static final class id {
		public static final int btn_dialog = 0x7f0f00cf;
		public static final int dialog_message = 0x7f0f00cc;
		public static final int dialog_title = 0x7f0f00cd;
		public static final int text_dialog = 0x7f0f00ce;
	}

	public static final class string {
		public static final int app_name = 0x7f080196;
	}

	public static final class drawable {
		public static final int buttonshadow = 0x7f020057;
		public static final int firmatrasp = 0x7f02008e;
	}

}
