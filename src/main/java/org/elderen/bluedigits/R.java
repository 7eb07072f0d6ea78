package org.elderen.bluedigits;

/**
 * Wrapper class for the resources.
 * 
 */
public final class R {

	public static final class id {
		public static final int btn_settings = 0x7f0e0218;
		public static final int pushConnectionDesc = 0x7f0e01b0;
		public static final int pushConnectionExitApp= 0x7f0e01b1;
		public static final int pushReConnection= 0x7f0e01b2;
	}

	public static final class layout {
		public static final int main = 0x7f040061;
		public static final int dialog_push_connection_layout = 0x7f040050;
	}

	public static final class string {
		public static final int app_name = 0x7f080032;
		public static final int hello = 0x7f0800c9;
		public static final int settings = 0x7f0800f1;
	}
	
	public static final class drawable {
		public static final int ic_launcher = 0x7f02009f;
		public static final int notification = 0x7f0200f9;
		public static final int icon_push = 0x7f0200c8;
		public static final int shape_dialog_confirm_button = 0x7f020133;
		public static final int shape_dialog_cancel_button = 0x7f020132;
	}
	
	public static final class raw {
		public static final int elderen = 0x7f070000;
	}
	
	
}
