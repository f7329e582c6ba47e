package com.ralvavan.utils;

public final class R {
	public static final class attr {
		public static final int adInDensity = 0x7f010002;
		public static final int afDefaultSrc = 0x7f010000;
		public static final int afDotCount = 0x7f010005;
		public static final int afDotImage = 0x7f010003;
		public static final int afDotSpacing = 0x7f010004;
		public static final int afDotType = 0x7f010007;
		public static final int afOrientation = 0x7f010006;
		public static final int afUrl = 0x7f010001;
	}
	public static final class drawable {
		public static final int arrow_readmore = 0x7f020064;
		public static final int background_waiting = 0x7f020065;

		public static final int ic_fullscreen = 0x7f020077;

		public static final int ic_pause = 0x7f020079;
		public static final int ic_play = 0x7f02007a;
		public static final int icon = 0x7f02007b;
		public static final int media_control_bar_back = 0x7f02007c;
		public static final int media_control_bar_strech = 0x7f02007d;
		public static final int paged_indicator_dot = 0x7f020082;
		public static final int paged_indicator_dot_normal = 0x7f020083;
		public static final int paged_indicator_dot_selected = 0x7f020084;
		public static final int popup_arrow_bottom = 0x7f020085;

		public static final int popup_arrow_left = 0x7f020086;

		public static final int popup_arrow_right = 0x7f020087;

		public static final int popup_arrow_top = 0x7f020088;

		public static final int popup_edges = 0x7f020089;
		public static final int scrollbar_handle_holo_dark = 0x7f02008a;
		public static final int scrollbar_handle_horizontal = 0x7f02008b;
		public static final int scrollbar_handle_vertical = 0x7f02008c;
	}
	public static final class id {
		public static final int cancelButton = 0x7f05003e;

		public static final int caption = 2131034154;

		public static final int contener = 0x7f050028;

		public static final int contener2 = 0x7f050032;

		public static final int fullscreen = 0x7f050031;

		public static final int hdpi = 0x7f050002;

		public static final int horizontal = 0x7f050004;

		public static final int layout_progress = 2131034157;

		public static final int ldpi = 0x7f050000;

		public static final int linearLayout = 0x7f05003a;

		public static final int linearLayout1 = 0x7f050023;

		public static final int linearLayout2 = 0x7f05003b;

		public static final int mdpi = 0x7f050001;

		public static final int mediacontroller_progress = 2131034158;

		public static final int mediacontroller_progress2 = 0x7f050034;

		public static final int multiple = 0x7f050007;

		public static final int notifDownloadImage = 0x7f050036;

		public static final int notifDownloadLayout = 0x7f050035;

		public static final int notifDownloadProgressBar = 0x7f050038;

		public static final int notifDownloadSubTitle = 0x7f050039;

		public static final int notifDownloadTitle = 0x7f050037;

		public static final int notifGlobalProgressBar = 0x7f050045;

		public static final int notifGlobalText = 0x7f050044;

		public static final int notifImage = 0x7f050040;

		public static final int notifLayout = 0x7f05003f;

		public static final int notifProgressBar = 0x7f050043;

		public static final int notifText = 0x7f050042;

		public static final int notifTitle = 0x7f050041;

		public static final int pause = 2131034153;

		public static final int progressBar1 = 0x7f05003c;

		public static final int single = 0x7f050006;

		public static final int slash = 2131034159;

		public static final int textView2 = 0x7f05003d;

		public static final int time = 2131034160;

		public static final int time_control = 2131034155;

		public static final int time_current = 2131034156;

		public static final int time_current2 = 0x7f050033;

		public static final int vertical = 0x7f050005;

		public static final int xhdpi = 0x7f050003;
	}
	public static final class layout {
		public static final int media_controller = 0x7f030008;

		public static final int media_controller_recorder = 0x7f030009;
		public static final int notification_template_download = 0x7f03000a;
		public static final int progress_layout = 0x7f03000b;

		public static final int status_bar_progress_download_last = 0x7f03000d;
		public static final int status_double_progress_download = 0x7f03000e;

		public static final int status_error = 0x7f03000f;
		public static final int status_simple = 0x7f030010;
	}
	public static final class string {
		public static final int confirm_cancel = 0x7f06000a;

		public static final int download_error = 2131099650;

		public static final int download_error_cannot_resume = 2131099651;

		public static final int download_error_device_not_found = 0x7f060009;

		public static final int download_error_file_already_exists = 0x7f060004;

		public static final int download_error_http_data_error = 0x7f060005;

		public static final int download_error_insufficient_space = 0x7f060006;

		public static final int download_error_too_many_redirects = 0x7f060007;

		public static final int download_error_unhandled_http_code = 2131099656;

		public static final int download_task_error_connection_lost = 0x7f060011;

		public static final int download_task_error_no_active_connection = 0x7f06000e;

		public static final int download_task_error_no_connection = 0x7f06000d;

		public static final int download_task_error_no_enough_space_sdard = 0x7f060010;

		public static final int download_task_error_no_space_sdard = 0x7f06000f;

		public static final int download_task_label_download_finished = 0x7f060013;

		public static final int download_task_label_downloading = 0x7f060012;

		public static final int no = 0x7f06000c;

		public static final int task_notif_pending_download = 0x7f060019;

		public static final int task_notif_pending_downloads = 0x7f06001a;

		public static final int unzip_task_error_cancelled = 2131099672;

		public static final int unzip_task_error_filenotfound = 0x7f060016;

		public static final int unzip_task_error_ioerror = 0x7f060015;

		public static final int unzip_task_error_nospace = 0x7f060014;

		public static final int unzip_task_error_ziperror = 2131099671;

		public static final int utils_cancel = 2131099649;

		public static final int utils_extracting = 2131099648;

		public static final int yes = 0x7f06000b;
	}
	public static final class style {
		public static final int ForceDialogThemeSelector = 0x7f070002;

		public static final int NotificationText = 0x7f070000;

		public static final int NotificationTitle = 0x7f070001;
	}
	public static final class styleable {
		public static final int[] AsyncImageView = { 0x7f010000, 0x7f010001,
				0x7f010002 };
		public static final int AsyncImageView_adInDensity = 2;
		public static final int AsyncImageView_afDefaultSrc = 0;
		public static final int AsyncImageView_afUrl = 1;

		public static final int[] PageIndicator = { 0x7f010003, 0x7f010004,
				0x7f010005, 0x7f010006, 0x7f010007 };
		public static final int PageIndicator_afDotCount = 2;
		public static final int PageIndicator_afDotImage = 0;
		public static final int PageIndicator_afDotSpacing = 1;
		public static final int PageIndicator_afDotType = 4;
		public static final int PageIndicator_afOrientation = 3;
	}
}
