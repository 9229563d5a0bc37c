package mark.tralor;

public final class R {
    public static final class anim {
        public static final int fab_anim=0x7f040000;
    }
    public static final class array {
        public static final int language=0x7f070000;
    }
    public static final class attr {
    }
    public static final class color {
        public static final int blue=0x7f050002;
        public static final int blue_dark=0x7f050003;
        public static final int gray=0x7f050006;
        public static final int gray_light=0x7f050007;
        public static final int orange=0x7f050004;
        public static final int orange_dark=0x7f050005;
        public static final int transparent=0x7f050008;
        public static final int white=0x7f050000;
        public static final int white_light=0x7f050001;
    }
    public static final class drawable {
        public static final int btn_bg=0x7f020000;
        public static final int dialog_bg=0x7f020001;
        public static final int fab_bg=0x7f020002;
        public static final int ic_hint=0x7f020003;
        public static final int ic_launcher=0x7f020004;
        public static final int ic_translate=0x7f020005;
        public static final int widget_fab_bg=0x7f020006;
    }
    public static final class id {
        public static final int btn_translate=0x7f090008;
        public static final int et_des=0x7f090009;
        public static final int et_src=0x7f090007;
        public static final int img_hide=0x7f090004;
        public static final int input_layout=0x7f090006;
        public static final int result=0x7f090000;
        public static final int settingLayout=0x7f090002;
        public static final int sp_des=0x7f090005;
        public static final int sp_src=0x7f090003;
        public static final int title=0x7f090001;
        public static final int tv_toast=0x7f09000a;
    }
    public static final class layout {
        public static final int about=0x7f030000;
        public static final int item=0x7f030001;
        public static final int main=0x7f030002;
        public static final int result=0x7f030003;
        public static final int text=0x7f030004;
        public static final int toast=0x7f030005;
    }
    public static final class string {
        public static final int about=0x7f060008;
        public static final int action_settings=0x7f060001;
        public static final int app_name=0x7f060000;
        public static final int input_hint=0x7f060007;
        public static final int language_promt=0x7f060009;
        public static final int toast_edit=0x7f060002;
        public static final int toast_error=0x7f060004;
        public static final int toast_exit=0x7f060003;
        public static final int toast_nothing=0x7f060006;
        public static final int toast_out=0x7f060005;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080003;
        public static final int ClickWidgetTheme=0x7f080001;
        public static final int DialogTheme=0x7f080004;
        public static final int EditTextTheme=0x7f080006;
        public static final int FatTheme=0x7f080002;
        public static final int SpinnerTheme=0x7f080005;
    }
}
