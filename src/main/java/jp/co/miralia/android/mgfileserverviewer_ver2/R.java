package jp.co.miralia.android.mgfileserverviewer_ver2;

/**
 * Wrapper class for accessing resources defined in XML
 */
public final class R {
    private R() {}

    public static final class array {
        private array() {}
        public static final int charlist = 0x7f030000;
        public static final int kbnlist = 0x7f030001;
        public static final int modelist = 0x7f030002;
    }

    public static final class color {
        private color() {}
        public static final int black = 0x7f060021;
        public static final int ic_launcher_background = 0x7f06005e;
        public static final int purple_200 = 0x7f0602d9;
        public static final int purple_500 = 0x7f0602da;
        public static final int purple_700 = 0x7f0602db;
        public static final int teal_200 = 0x7f0602e8;
        public static final int teal_700 = 0x7f0602e9;
        public static final int white = 0x7f0602ec;
    }

    public static final class drawable {
        private drawable() {}
        public static final int border = 0x7f08007a;
        public static final int border_title = 0x7f08007b;
        public static final int diricon = 0x7f080089;
        public static final int fileicon = 0x7f08008a;
        public static final int ic_launcher_foreground = 0x7f08008f;
        public static final int meigiicon = 0x7f0800ad;
        public static final int pdficon = 0x7f0800e0;
        public static final int title = 0x7f0800e2;
    }

    public static final class id {
        private id() {}
        public static final int btn_back = 0x7f090063;
        public static final int btn_cancel = 0x7f090064;
        public static final int btn_connect = 0x7f090065;
        public static final int btn_setting = 0x7f090066;
        public static final int btn_up = 0x7f090067;
        public static final int button_box = 0x7f090069;
        public static final int et_IP = 0x7f0900bb;
        public static final int et_User = 0x7f0900bc;
        public static final int et_path = 0x7f0900bd;
        public static final int et_pword = 0x7f0900be;
        public static final int head_box = 0x7f0900db;
        public static final int ivFileIcon = 0x7f0900f0;
        public static final int listView = 0x7f0900fc;
        public static final int pdfview = 0x7f09015c;
        public static final int progress = 0x7f090163;
        public static final int swSave = 0x7f0901bc;
        public static final int title = 0x7f0901dc;
        public static final int tvAppName = 0x7f0901eb;
        public static final int tvCompany = 0x7f0901ec;
        public static final int tvFileName = 0x7f0901ed;
        public static final int tvNowPath = 0x7f0901ee;
        public static final int txtFileName = 0x7f0901ef;
    }

    public static final class layout {
        private layout() {}
        public static final int activity_main = 0x7f0c001c;
        public static final int activity_setting = 0x7f0c001d;
        public static final int activity_view = 0x7f0c001e;
        public static final int list_data = 0x7f0c002f;
    }

    public static final class mipmap {
        private mipmap() {}
        public static final int ic_launcher = 0x7f0e0000;
        public static final int ic_launcher_foreground = 0x7f0e0001;
        public static final int ic_launcher_round = 0x7f0e0002;
    }

    public static final class string {
        private string() {}
        public static final int app_name = 0x7f11001c;
    }

    public static final class style {
        private style() {}
        public static final int Theme_MGFileServerViewer_ver2 = 0x7f120223;
    }
}
