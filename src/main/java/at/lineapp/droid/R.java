package at.lineapp.droid;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int blink=0x7f040000;
        public static final int fade_in=0x7f040001;
        public static final int fade_out=0x7f040002;
        public static final int linear_interpolator=0x7f040003;
        public static final int resize_txt_badge=0x7f040004;
        public static final int rotate_anti_clockwise=0x7f040005;
        public static final int rotate_clockwise=0x7f040006;
        public static final int slide_down=0x7f040007;
        public static final int slide_left=0x7f040008;
        public static final int slide_right=0x7f040009;
        public static final int slide_up=0x7f04000a;
    }
    public static final class attr {
        /** <p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
<p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
         */
        public static final int border_width=0x7f010000;
        public static final int border_color=0x7f010001;
        public static final int circularImageViewStyle=0x7f010002;
        /** <p>May be a color value, in the form of "#<i>rgb</i>", "#<i>argb</i>",
"#<i>rrggbb</i>", or "#<i>aarrggbb</i>".
         */
        public static final int dotsColor=0x7f010003;
        /** <p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
<p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
         */
        public static final int period=0x7f010004;
        /** <p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
<p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
         */
        public static final int jumpHeight=0x7f010005;
        /** <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
         */
        public static final int autoplay=0x7f010006;
        /** <p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
         */
        public static final int stuckShadowHeight=0x7f010007;
        /** <p>May be a color value, in the form of "#<i>rgb</i>", "#<i>argb</i>",
"#<i>rrggbb</i>", or "#<i>aarrggbb</i>", or a reference to a
drawable resource.
         */
        public static final int stuckShadowDrawable=0x7f010008;
    }
    public static final class color {
        public static final int white=0x7f050000;
        public static final int white_trans=0x7f050001;
        public static final int black=0x7f050002;
        public static final int gray=0x7f050003;
        public static final int light_gray=0x7f050004;
        public static final int light_gray_header_color=0x7f050005;
        public static final int blue=0x7f050006;
        public static final int green=0x7f050007;
        public static final int red=0x7f050008;
        public static final int perma_red=0x7f050009;
        public static final int yellow=0x7f05000a;
        public static final int pink=0x7f05000b;
        public static final int orange=0x7f05000c;
        public static final int idle_blue=0x7f05000d;
        public static final int ptt_green=0x7f05000e;
        public static final int air_green=0x7f05000f;
        public static final int trans=0x7f050012;
        public static final int trans_black_20=0x7f050013;
        public static final int cool_black=0x7f050014;
        public static final int cool_black_disabled=0x7f050015;
        public static final int dlg_info=0x7f050016;
        public static final int dlg_alert=0x7f050017;
        public static final int dlg_action=0x7f050018;
        public static final int listen_only=0x7f050011;
        public static final int menu_red=0x7f050010;
    }
    public static final class dimen {
        public static final int grid_avatar_alpha=0x7f060000;
        public static final int menu_header_height=0x7f060001;
        public static final int menu_line_header_height=0x7f060002;
        public static final int menu_line_height=0x7f060003;
        public static final int menu_line_height_withborder=0x7f060004;
        public static final int menu_line_margin_top=0x7f060005;
        public static final int menu_line_margin_bottom=0x7f060006;
        public static final int menu_line_margin_left=0x7f060007;
        public static final int menu_line_margin_right=0x7f060008;
        public static final int menu_line_header_margin_left=0x7f060009;
        public static final int menu_line_icon_height=0x7f06000a;
        public static final int menu_line_icon_margin_left=0x7f06000b;
        public static final int menu_line_icon_margin_right=0x7f06000c;
        public static final int menu_line_toggle_btn_width=0x7f06000d;
        public static final int menu_line_toggle_btn_height=0x7f06000e;
        public static final int menu_line_seekbar_height=0x7f06000f;
        public static final int menu_line_seekbar_line_height=0x7f060010;
        public static final int menu_line_txt_font_size=0x7f060011;
        public static final int menu_line_qr_info_txt_font_size=0x7f060012;
        public static final int menu_margin_right=0x7f060013;
        public static final int menu_line_seekbar_circle_diameter=0x7f060014;
        public static final int activity_header_height=0x7f060015;
        public static final int activity_header_txt_size=0x7f060016;
        public static final int activity_header_margin_top=0x7f060017;
        public static final int activity_header_margin_bottom=0x7f060018;
        public static final int activity_close_icon_width=0x7f06001a;
        public static final int activity_close_icon_height=0x7f060019;
        public static final int qr_code_scan_height=0x7f06001b;
        public static final int qr_code_scan_header_height=0x7f06001c;
        public static final int qr_code_scan_torch_margin_top=0x7f06001d;
        public static final int qr_code_scan_footer_height=0x7f06001e;
        public static final int qr_code_scan_height_txt_size=0x7f06001f;
        public static final int qr_code_scan_default_margin=0x7f060020;
        public static final int iap_icon_height=0x7f060021;
    }
    public static final class drawable {
        public static final int accept_circle=0x7f020000;
        public static final int ad_free_icon=0x7f020001;
        public static final int add_circle=0x7f020002;
        public static final int add_circle_white=0x7f020003;
        public static final int arrow_info1=0x7f020004;
        public static final int arrow_info2=0x7f020005;
        public static final int arrow_info3=0x7f020006;
        public static final int arrow_info4=0x7f020007;
        public static final int arrow_info5=0x7f020008;
        public static final int bg_bottom_border=0x7f020009;
        public static final int bg_button_default=0x7f02000a;
        public static final int bg_button_disabled=0x7f02000b;
        public static final int bg_button_pressed=0x7f02000c;
        public static final int bg_gradient=0x7f02000d;
        public static final int bg_gray_bottom_border_black=0x7f02000e;
        public static final int bg_round_button=0x7f02000f;
        public static final int bg_round_button_default=0x7f020010;
        public static final int bg_round_button_pressed=0x7f020011;
        public static final int border_header=0x7f020012;
        public static final int border_line=0x7f020013;
        public static final int border_line_thick=0x7f020014;
        public static final int border_round=0x7f020015;
        public static final int button_lineapp=0x7f020016;
        public static final int button_lineapp_disabled=0x7f020017;
        public static final int camera=0x7f020018;
        public static final int camera_switch=0x7f020019;
        public static final int change_user=0x7f02001a;
        public static final int checkmark=0x7f02001b;
        public static final int circledcheck=0x7f02001c;
        public static final int circledcross=0x7f02001d;
        public static final int close=0x7f02001e;
        public static final int custom_seek_bar=0x7f02001f;
        public static final int custom_thumb_state_default=0x7f020020;
        public static final int custom_thumb_state_pressed=0x7f020021;
        public static final int custom_thumb_state_selected=0x7f020022;
        public static final int custom_txt_anim_circle=0x7f020023;
        public static final int custom_txt_circle=0x7f020024;
        public static final int custom_txt_traffic_light_green=0x7f020025;
        public static final int custom_txt_traffic_light_red=0x7f020026;
        public static final int delete_circle=0x7f020027;
        public static final int delete_cross=0x7f020028;
        public static final int deny_circle=0x7f020029;
        public static final int dlg_alert=0x7f02002a;
        public static final int dlg_btn_rounded_corners=0x7f02002b;
        public static final int dlg_circle_big=0x7f02002c;
        public static final int dlg_info=0x7f02002d;
        public static final int dlg_rounded_corners=0x7f02002e;
        public static final int editpencil=0x7f02002f;
        public static final int error104=0x7f020030;
        public static final int flashlight=0x7f020031;
        public static final int grid_icons_circle=0x7f020032;
        public static final int grid_icons_ptt_disabled=0x7f020033;
        public static final int grid_icons_ptt_duplex=0x7f020034;
        public static final int grid_icons_ptt_incoming=0x7f020035;
        public static final int grid_icons_ptt_outgoing=0x7f020036;
        public static final int groups_header=0x7f020037;
        public static final int iap_sub_border=0x7f020038;
        public static final int ic_group=0x7f020039;
        public static final int ic_launcher=0x7f02003a;
        public static final int ic_notification=0x7f02003b;
        public static final int imagebutton_bg_state=0x7f02003c;
        public static final int lineapp=0x7f02003d;
        public static final int lines_searchlines=0x7f02003e;
        public static final int logo_font_white=0x7f02003f;
        public static final int logo_raw_white=0x7f020040;
        public static final int logo_square_white=0x7f020041;
        public static final int menu=0x7f020042;
        public static final int micoffair=0x7f020043;
        public static final int miconair=0x7f020044;
        public static final int noavatar=0x7f020045;
        public static final int photos=0x7f020046;
        public static final int plus=0x7f020047;
        public static final int qrcode=0x7f020048;
        public static final int radar_point=0x7f020049;
        public static final int rounded_corner_search=0x7f02004a;
        public static final int seek_bar_thumb=0x7f02004b;
        public static final int setting_business=0x7f02004c;
        public static final int setting_connections=0x7f02004d;
        public static final int setting_contact=0x7f02004e;
        public static final int setting_echo=0x7f02004f;
        public static final int setting_headphone=0x7f020050;
        public static final int setting_help=0x7f020051;
        public static final int setting_iap=0x7f020052;
        public static final int setting_listen=0x7f020053;
        public static final int setting_morelines=0x7f020054;
        public static final int setting_perma=0x7f020055;
        public static final int setting_pricing=0x7f020056;
        public static final int setting_talk=0x7f020057;
        public static final int setting_web=0x7f020058;
        public static final int setting_wifi=0x7f020059;
        public static final int setting_wifi_off=0x7f02005a;
        public static final int settings=0x7f02005b;
        public static final int toggle_selector=0x7f02005c;
        public static final int toggle_switch_off=0x7f02005d;
        public static final int toggle_switch_on=0x7f02005e;
        public static final int user_avatar=0x7f02005f;
        public static final int user_avatar_s=0x7f020060;
        public static final int volslide_medium=0x7f020061;
    }
    public static final class id {
        public static final int frag_email_address=0x7f080033;
        public static final int frag_email_next=0x7f080034;
        public static final int frag_change_email_container=0x7f080035;
        public static final int lay_container_start=0x7f080042;
        public static final int tv_user=0x7f080043;
        public static final int txt_user=0x7f080044;
        public static final int tv_role=0x7f080046;
        public static final int txt_role=0x7f080047;
        public static final int lay_buttons=0x7f080049;
        public static final int frag_start_back=0x7f080045;
        public static final int frag_start_go=0x7f080048;
        public static final int framelayout=0x7f080070;
        public static final int groups_add_newGroup=0x7f080050;
        public static final int groups_header_image=0x7f08004e;
        public static final int groups_text=0x7f08004f;
        public static final int grouplist_group=0x7f080051;
        public static final int btn_group_delete=0x7f080056;
        public static final int group_background=0x7f080052;
        public static final int textView1=0x7f080055;
        public static final int iap_sku_item=0x7f080058;
        public static final int header_test=0x7f0800b5;
        public static final int iap_sku_item_border=0x7f080059;
        public static final int iap_sku_item_icon=0x7f08005a;
        public static final int iap_sku_item_title=0x7f08005b;
        public static final int txt_drag_info=0x7f080057;
        public static final int iap_sku_item_desc=0x7f08005c;
        public static final int iap_sku_item_pricing=0x7f08005d;
        public static final int iap_sku_item_price=0x7f08005e;
        public static final int iap_sku_item_period=0x7f08005f;
        public static final int iap_sku_item_pricing_bought=0x7f080060;
        public static final int iap_sku_item_procing_bought_text=0x7f080061;
        public static final int decoded=0x7f080000;
        public static final int decode_failed=0x7f080001;
        public static final int pager=0x7f080004;
        public static final int help_indicator_one=0x7f080005;
        public static final int help_indicator_two=0x7f080006;
        public static final int help_btn_start=0x7f080007;
        public static final int iap_list=0x7f08000b;
        public static final int iap_empty=0x7f08000c;
        public static final int iap_clear=0x7f08000d;
        public static final int drawer_layout=0x7f08000e;
        public static final int lay_container=0x7f08000f;
        public static final int lineapp_drawer_header=0x7f080062;
        public static final int radar=0x7f080065;
        public static final int radar_bg=0x7f080064;
        public static final int groups_bg=0x7f08006d;
        public static final int settings_header_bg=0x7f0800b4;
        public static final int included_layout=0x7f08006c;
        public static final int settings_bg=0x7f08006f;
        public static final int groulists=0x7f08006e;
        public static final int svSettingsWrapper=0x7f080072;
        public static final int sv_settings=0x7f080071;
        public static final int ll_settings_wifi=0x7f080073;
        public static final int settings_wifi=0x7f080075;
        public static final int btn_settings=0x7f08006a;
        public static final int settings_lock_status=0x7f080069;
        public static final int settings_user_name=0x7f080067;
        public static final int settings_user_role=0x7f080068;
        public static final int radar_spinner=0x7f080066;
        public static final int main_logo=0x7f080096;
        public static final int grid_background=0x7f08007d;
        public static final int grid_volumeSeekBar=0x7f08007c;
        public static final int grid_root_id=0x7f08007b;
        public static final int grid_img_frame=0x7f08007e;
        public static final int grid_img_avatar=0x7f08007f;
        public static final int grid_img_circle=0x7f080080;
        public static final int grid_progress_animation_container=0x7f080081;
        public static final int v_anim_circle_one=0x7f080082;
        public static final int v_anim_circle_two=0x7f080083;
        public static final int v_anim_circle_three=0x7f080084;
        public static final int grid_tv_name=0x7f080085;
        public static final int grid_tv_role=0x7f080086;
        public static final int grid_request_perma=0x7f080087;
        public static final int grid_request_listenOnly=0x7f080088;
        public static final int grid_selected=0x7f080089;
        public static final int ll_linelist_requesting_lines=0x7f08008a;
        public static final int tv_linelist_separator=0x7f08008b;
        public static final int linelist_background_border=0x7f08008c;
        public static final int linelist_background=0x7f08008d;
        public static final int img_line_img=0x7f08008e;
        public static final int txt_line_name=0x7f08008f;
        public static final int txt_line_role=0x7f080090;
        public static final int btn_line_add=0x7f080091;
        public static final int btn_line_delete=0x7f080092;
        public static final int btn_line_accept=0x7f080093;
        public static final int btn_line_deny=0x7f080094;
        public static final int et_search_text=0x7f080078;
        public static final int lv_linelist=0x7f08007a;
        public static final int iv_search_close=0x7f080079;
        public static final int lv_linelistcontainer=0x7f080076;
        public static final int lay_search=0x7f080077;
        public static final int setting_wifi_on=0x7f080074;
        public static final int lay_avatar=0x7f08003e;
        public static final int picture_frame=0x7f08003f;
        public static final int img_photoView=0x7f080040;
        public static final int main_start_avatar=0x7f080041;
        public static final int tv_Headline=0x7f080019;
        public static final int qr_code_scan_camera_preview=0x7f080012;
        public static final int lay_qr_scan_camera=0x7f080011;
        public static final int iv_qr_scan_toggle_torch=0x7f080018;
        public static final int choose_camera_orientation=0x7f08001b;
        public static final int lay_qr_scan_header=0x7f080017;
        public static final int lay_qr_scan_bottom=0x7f080014;
        public static final int tv_qr_scan_info=0x7f080015;
        public static final int txt_qr_scan_traffic_light=0x7f080016;
        public static final int qr_code_scan_layout=0x7f080010;
        public static final int bounding_view=0x7f080013;
        public static final int dlg_lay=0x7f08001f;
        public static final int dlg_title=0x7f080020;
        public static final int dlg_content=0x7f080021;
        public static final int dlg_button=0x7f080023;
        public static final int dlg_shape=0x7f080022;
        public static final int help_line1=0x7f080025;
        public static final int help_line1_background=0x7f080024;
        public static final int help_line2=0x7f080027;
        public static final int help_line2_background=0x7f080026;
        public static final int help_line3=0x7f080029;
        public static final int help_line3_background=0x7f080028;
        public static final int help_line4=0x7f08002b;
        public static final int help_line4_background=0x7f08002a;
        public static final int help_line5=0x7f08002d;
        public static final int help_line5_background=0x7f08002c;
        public static final int help_line6=0x7f08002f;
        public static final int help_line6_background=0x7f08002e;
        public static final int dot1=0x7f08001c;
        public static final int dot2=0x7f08001d;
        public static final int dot3=0x7f08001e;
        public static final int dots=0x7f08000a;
        public static final int activity_iap=0x7f080008;
        public static final int iap_loading=0x7f080009;
        public static final int line_bg=0x7f080095;
        public static final int line_open_groups=0x7f080098;
        public static final int footerLayout=0x7f080097;
        public static final int line_mute_off=0x7f080099;
        public static final int line_mute_off_text=0x7f08009a;
        public static final int line_mic_on=0x7f08009b;
        public static final int line_mute_on=0x7f08009c;
        public static final int line_mute_on_text=0x7f08009d;
        public static final int line_mic_off=0x7f08009e;
        public static final int line_open_list=0x7f0800a0;
        public static final int helpDialog=0x7f0800a1;
        public static final int buttonLineListLayout=0x7f08009f;
        public static final int helpDialog_image=0x7f0800a2;
        public static final int helpDialog_text=0x7f0800a3;
        public static final int lineActivity_infoTapAndHold=0x7f0800a4;
        public static final int img_lineActivity_infoTapAndHold=0x7f0800a5;
        public static final int lineActivity_infoTapAndHold_padding=0x7f0800a6;
        public static final int tv_lineActivity_infoTapAndHold=0x7f0800a7;
        public static final int grid_lineGridView=0x7f0800a8;
        public static final int grid_ad_placeholder=0x7f0800aa;
        public static final int setting_view=0x7f0800ac;
        public static final int image=0x7f0800ad;
        public static final int settings_item_text=0x7f0800ae;
        public static final int sb_audioFeedback_container=0x7f0800b0;
        public static final int sb_audioFeedback=0x7f0800b1;
        public static final int btn_toggle=0x7f0800af;
        public static final int version_view=0x7f0800b3;
        public static final int webview=0x7f080002;
        public static final int subwebview=0x7f080003;
        public static final int iv_qr_scan_close=0x7f08001a;
        public static final int main_email_logo=0x7f080030;
        public static final int main_email_description=0x7f080031;
        public static final int main_email_enter_email=0x7f080032;
        public static final int frag_email_no=0x7f080036;
        public static final int frag_email_yes=0x7f080037;
        public static final int main_email_agb=0x7f080038;
        public static final int main_email_skip=0x7f080039;
        public static final int tv_Description=0x7f08003a;
        public static final int frag_email_change_no=0x7f08003b;
        public static final int frag_email_change_yes=0x7f08003c;
        public static final int main_start_logo=0x7f08003d;
        public static final int lay_takePhoto=0x7f08004a;
        public static final int main_start_takeFoto=0x7f08004b;
        public static final int lay_loadPhoto=0x7f08004c;
        public static final int main_start_loadFoto=0x7f08004d;
        public static final int imageView1=0x7f080053;
        public static final int txt_group_name=0x7f080054;
        public static final int img_header_img=0x7f080063;
        public static final int groups_header_bg=0x7f08006b;
        public static final int lay_mute=0x7f0800a9;
        public static final int txt_badge_requesting_lines=0x7f0800ab;
        public static final int ll_settings_toggle_plus1=0x7f0800b2;
        public static final int dlg_circle_big=0x7f0800b6;
        public static final int dlg_circle_small=0x7f0800b7;
        public static final int dlg_circle_icon=0x7f0800b8;
    }
    public static final class layout {
        public static final int activity_booking=0x7f030000;
        public static final int activity_help=0x7f030001;
        public static final int activity_iap=0x7f030002;
        public static final int activity_line=0x7f030003;
        public static final int activity_main=0x7f030004;
        public static final int activity_qrscan=0x7f030005;
        public static final int controls_dots=0x7f030006;
        public static final int controls_radar=0x7f030007;
        public static final int dialogs_base=0x7f030008;
        public static final int dialogs_button=0x7f030009;
        public static final int fragment_help_page_one=0x7f03000a;
        public static final int fragment_help_page_three=0x7f03000b;
        public static final int fragment_help_page_two=0x7f03000c;
        public static final int fragment_onboarding_email=0x7f03000d;
        public static final int fragment_onboarding_email_change=0x7f03000e;
        public static final int fragment_onboarding_start=0x7f03000f;
        public static final int group_header=0x7f030010;
        public static final int group_list_item=0x7f030011;
        public static final int iap_item_feature=0x7f030012;
        public static final int iap_item_subscription=0x7f030013;
        public static final int line_drawer_header=0x7f030014;
        public static final int line_drawer_left=0x7f030015;
        public static final int line_drawer_right=0x7f030016;
        public static final int line_grid_item=0x7f030017;
        public static final int line_list_header=0x7f030018;
        public static final int line_list_item=0x7f030019;
        public static final int line_main=0x7f03001a;
        public static final int setting_item=0x7f03001b;
        public static final int setting_seekbar=0x7f03001c;
        public static final int setting_version=0x7f03001d;
        public static final int settings_header=0x7f03001e;
    }
    public static final class string {
        public static final int app_name=0x7f070002;
        public static final int cancel=0x7f070001;
        public static final int add=0x7f070003;
        public static final int booking_error_message=0x7f070004;
        public static final int free_version=0x7f070005;
        public static final int plus_version=0x7f070006;
        public static final int dialog_yes=0x7f070007;
        public static final int dialog_no=0x7f070008;
        public static final int dialog_ok=0x7f07000a;
        public static final int dialog_close=0x7f070009;
        public static final int dialog_close_app_title=0x7f07000b;
        public static final int dialog_close_app_check=0x7f07000c;
        public static final int dialog_no_inet_title=0x7f07000d;
        public static final int dialog_no_inet_message=0x7f07000e;
        public static final int dialog_webview_error=0x7f07000f;
        public static final int dialog_perma_maximum_title=0x7f070010;
        public static final int dialog_perma_maximum_message=0x7f070011;
        public static final int dialog_install_language=0x7f070012;
        public static final int dialog_free_version_title=0x7f070013;
        public static final int dialog_free_version_message=0x7f070014;
        public static final int current_version=0x7f070015;
        public static final int grouplist_placeholder_group=0x7f070016;
        public static final int grouplist_add_new_group=0x7f070017;
        public static final int grouplist_drag_info=0x7f070018;
        public static final int grouplist_connected_lines=0x7f070019;
        public static final int grouplist_max_groups=0x7f07001a;
        public static final int groupgrid_multiple_talking=0x7f07001b;
        public static final int groupgrid_single_talking=0x7f07001c;
        public static final int qr_code_scan_base_txt=0x7f07001d;
        public static final int qr_code_scan_ok_txt=0x7f07001e;
        public static final int qr_code_scan_ok_future_txt=0x7f07001f;
        public static final int qr_code_scan_error_txt=0x7f070020;
        public static final int qr_code_scan_not_valid_txt=0x7f070021;
        public static final int qr_code_scan_not_supported_version_txt=0x7f070022;
        public static final int qr_code_valid_date_before=0x7f070023;
        public static final int qr_code_valid_date_until=0x7f070024;
        public static final int main_avatar_saved=0x7f070025;
        public static final int main_establish_wifi_title=0x7f070026;
        public static final int main_establish_wifi_connection=0x7f070027;
        public static final int help_btn_start=0x7f070028;
        public static final int help_line1=0x7f070029;
        public static final int help_line2=0x7f07002a;
        public static final int help_line3=0x7f07002b;
        public static final int help_line4=0x7f07002c;
        public static final int help_line5=0x7f07002d;
        public static final int help_line6=0x7f07002e;
        public static final int help_line7=0x7f07002f;
        public static final int help_line8=0x7f070030;
        public static final int help_line9=0x7f070031;
        public static final int dialog_ask_for_rating=0x7f070038;
        public static final int dialog_rating_yes=0x7f07003a;
        public static final int dialog_rating_later=0x7f07003b;
        public static final int dialog_rating_never=0x7f07003c;
        public static final int dialog_update_title=0x7f070034;
        public static final int dialog_update_content=0x7f070035;
        public static final int dialog_update_yes=0x7f070036;
        public static final int dialog_update_no=0x7f070037;
        public static final int dialog_rating=0x7f070039;
        public static final int notification_main_service=0x7f070032;
        public static final int notification_main_service_desc=0x7f070033;
        public static final int dialog_lastOnline_title=0x7f07003f;
        public static final int dialog_lastOnline_content=0x7f070040;
        public static final int dialog_lastOnline_no=0x7f070041;
        public static final int dialog_lastOnline_yes=0x7f070042;
        public static final int url_adBanner=0x7f070043;
        public static final int url_faq=0x7f070044;
        public static final int url_pricing=0x7f070045;
        public static final int url_business=0x7f070046;
        public static final int url_tos=0x7f070047;
        public static final int url_contact=0x7f070048;
        public static final int dialog_config=0x7f07003e;
        public static final int dialog_new_config=0x7f07003d;
        public static final int helpDialog=0x7f07004e;
        public static final int main_avatar_select=0x7f07004f;
        public static final int dialog_three_lines=0x7f07004c;
        public static final int dialog_two_lines=0x7f07004b;
        public static final int dialog_test_version=0x7f07004a;
        public static final int dialog_choose_test_version=0x7f070049;
        public static final int help_contactus=0x7f07004d;
        public static final int audioWifiLost=0x7f070051;
        public static final int audioWifiReconnect=0x7f070052;
        public static final int audioBatteryLow=0x7f070050;
        public static final int audioLineDisabled=0x7f070053;
        public static final int audioLineDisabledMultiple=0x7f070054;
        public static final int audioReconnect=0x7f070055;
        public static final int audioReconnectMultiple=0x7f070056;
        public static final int audioRequestAuthorization=0x7f070057;
        public static final int audioRequestAuthorizationMultiple=0x7f070058;
        public static final int audioPermanentRequest=0x7f070059;
        public static final int audioPermanentRequestMultiple=0x7f07005a;
        public static final int text_tospeech_line_selected=0x7f07005b;
        public static final int com_crashlytics_android_build_id=0x7f070000;
        public static final int caroline_name=0x7f07005c;
        public static final int caroline_desc=0x7f07005d;
        public static final int caroline_0_hello=0x7f07005e;
        public static final int caroline_0a_tap_and_hold=0x7f07005f;
        public static final int caroline_1_ptt_done=0x7f070060;
        public static final int caroline_2_double_tap=0x7f070061;
        public static final int caroline_3_cancel_perma=0x7f070062;
        public static final int caroline_3_cancel_listenOnly=0x7f070063;
        public static final int caroline_4_byebye=0x7f070064;
        public static final int iap_title=0x7f070065;
        public static final int iap_loading=0x7f07006a;
        public static final int iap_goto_yes=0x7f07006b;
        public static final int iap_period_once=0x7f070066;
        public static final int iap_period_monthly=0x7f070067;
        public static final int iap_purchased_subscribed=0x7f070069;
        public static final int iap_purchased_feature=0x7f070068;
        public static final int iap_error_loading=0x7f07006c;
        public static final int iap_error_unknown=0x7f07006d;
        public static final int iap_error_api_error=0x7f07006e;
        public static final int iap_error_dev=0x7f07006f;
        public static final int iap_error_billing_unavailable=0x7f070070;
        public static final int iap_error_lost_context=0x7f070071;
        public static final int iap_error_invalid_signature=0x7f070072;
        public static final int iap_error_load_purchases=0x7f070073;
        public static final int iap_error_init_purchase=0x7f070074;
        public static final int main_arrowInfo1=0x7f070075;
        public static final int main_micOn=0x7f070076;
        public static final int main_micOff=0x7f070077;
        public static final int main_arrowInfo2=0x7f070078;
        public static final int main_free_groupsHeader=0x7f070079;
        public static final int main_free_groupsText=0x7f07007a;
        public static final int main_wifiErrorHeader=0x7f07007b;
        public static final int main_wifiErrorText=0x7f07007c;
        public static final int main_avatar_error_title=0x7f07007d;
        public static final int main_avatar_error=0x7f07007e;
        public static final int main_deviceError=0x7f07007f;
        public static final int main_deviceErrorText=0x7f070080;
        public static final int management_free_limitedTo2Lines=0x7f070081;
        public static final int management_search=0x7f070082;
        public static final int management_headerRequesting=0x7f070083;
        public static final int management_headerActive=0x7f070084;
        public static final int management_headerAvailable=0x7f070085;
        public static final int management_scan_text=0x7f070086;
        public static final int management_group_limitAmount_title=0x7f070087;
        public static final int management_group_limitAmount_desc=0x7f070088;
        public static final int management_group_limitPerma_title=0x7f070089;
        public static final int management_group_limitPerma_desc=0x7f07008a;
        public static final int profile_whatsYourName=0x7f07008b;
        public static final int profile_whatsYourEmail=0x7f07008c;
        public static final int profile_helpUs=0x7f07008d;
        public static final int profile_teamPosition=0x7f07008e;
        public static final int profile_hey=0x7f07008f;
        public static final int profile_alrightLetsGo=0x7f070090;
        public static final int profile_required=0x7f070091;
        public static final int profile_tos=0x7f070092;
        public static final int profile_emailYes=0x7f070093;
        public static final int profile_emailNo=0x7f070094;
        public static final int profile_skip=0x7f070095;
        public static final int profile_emailHint=0x7f070096;
        public static final int profile_go=0x7f070097;
        public static final int profile_wifiNotConnectedHeader=0x7f070098;
        public static final int profile_wifiNotConnectedText=0x7f070099;
        public static final int settings_header_upgrade=0x7f07009a;
        public static final int settings_header_debug=0x7f07009b;
        public static final int settings_header_help=0x7f07009c;
        public static final int settings_header_lineappPlus=0x7f07009d;
        public static final int settings_header_additional=0x7f07009e;
        public static final int settings_qr_code_scan=0x7f07009f;
        public static final int settings_qr_code_clear=0x7f0700a0;
        public static final int settings_toggle_plus=0x7f0700a1;
        public static final int settings_accessories=0x7f0700a2;
        public static final int settings_iap=0x7f0700a3;
        public static final int settings_business=0x7f0700a4;
        public static final int settings_bookingId=0x7f0700a5;
        public static final int settings_manual=0x7f0700a6;
        public static final int settings_faq=0x7f0700a7;
        public static final int settings_tutorial=0x7f0700a8;
        public static final int settings_LockScreenInfo=0x7f0700aa;
        public static final int settings_audioAssistant=0x7f0700a9;
        public static final int settings_ListenOnlyFunction=0x7f0700ab;
        public static final int settings_LockScreenInfo_desc=0x7f0700ad;
        public static final int settings_audioAssistant_desc=0x7f0700ac;
        public static final int settings_ListenOnlyFunction_desc=0x7f0700ae;
        public static final int settings_autoaccept_connections=0x7f0700af;
        public static final int settings_autoaccept_perma=0x7f0700b0;
        public static final int settings_pushToTalk=0x7f0700b1;
        public static final int settings_remoteTogglePermanent=0x7f0700b2;
        public static final int settings_free_getProHeader=0x7f0700b3;
        public static final int settings_free_getProText=0x7f0700b4;
        public static final int settings_wifi_not_connected=0x7f0700b5;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090000;
        public static final int CKButton=0x7f090001;
        public static final int CKImageButton=0x7f090002;
        public static final int EditTextStyle=0x7f090003;
        public static final int AppTheme=0x7f090004;
        public static final int ActivityWithActionBarTheme=0x7f090005;
        public static final int MyActionBar=0x7f090006;
        public static final int CustomSeekBar=0x7f090007;
        public static final int DialogAnimation=0x7f090008;
        public static final int DialogSlideAnim=0x7f090009;
    }
    public static final class styleable {
        /** Attributes that can be used with a CircularImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CircularImageView_border_width at.lineapp.droid:border_width}</code></td><td><p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".</p>
</td></tr>
           <tr><td><code>{@link #CircularImageView_border_color at.lineapp.droid:border_color}</code></td><td></td></tr>
           </table>
           @see #CircularImageView_border_width
           @see #CircularImageView_border_color
         */
        public static final int[] CircularImageView = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link at.lineapp.droid.R.attr#border_width}
          attribute's value can be found in the {@link #CircularImageView} array.


          <p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
<p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
          @attr name at.lineapp.droid:border_width
        */
        public static final int CircularImageView_border_width = 0;
        /**
          <p>This symbol is the offset where the {@link at.lineapp.droid.R.attr#border_color}
          attribute's value can be found in the {@link #CircularImageView} array.


          @attr name at.lineapp.droid:border_color
        */
        public static final int CircularImageView_border_color = 1;
        /** Attributes that can be used with a StickyScrollView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #StickyScrollView_stuckShadowHeight at.lineapp.droid:stuckShadowHeight}</code></td><td><p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".</p>
</td></tr>
           <tr><td><code>{@link #StickyScrollView_stuckShadowDrawable at.lineapp.droid:stuckShadowDrawable}</code></td><td></td></tr>
           </table>
           @see #StickyScrollView_stuckShadowHeight
           @see #StickyScrollView_stuckShadowDrawable
         */
        public static final int[] StickyScrollView = {
            0x7f010007, 0x7f010008
        };
        /**
          <p>This symbol is the offset where the {@link at.lineapp.droid.R.attr#stuckShadowHeight}
          attribute's value can be found in the {@link #StickyScrollView} array.


          <p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
          @attr name at.lineapp.droid:stuckShadowHeight
        */
        public static final int StickyScrollView_stuckShadowHeight = 0;
        /**
          <p>This symbol is the offset where the {@link at.lineapp.droid.R.attr#stuckShadowDrawable}
          attribute's value can be found in the {@link #StickyScrollView} array.


          <p>May be a color value, in the form of "#<i>rgb</i>", "#<i>argb</i>",
"#<i>rrggbb</i>", or "#<i>aarrggbb</i>", or a reference to a
drawable resource.
          @attr name at.lineapp.droid:stuckShadowDrawable
        */
        public static final int StickyScrollView_stuckShadowDrawable = 1;
        /** Attributes that can be used with a Theme.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #Theme_circularImageViewStyle at.lineapp.droid:circularImageViewStyle}</code></td><td></td></tr>
           </table>
           @see #Theme_circularImageViewStyle
         */
        public static final int[] Theme = {
            0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link at.lineapp.droid.R.attr#circularImageViewStyle}
          attribute's value can be found in the {@link #Theme} array.


          @attr name at.lineapp.droid:circularImageViewStyle
        */
        public static final int Theme_circularImageViewStyle = 0;
        /** Attributes that can be used with a WaitingDots.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #WaitingDots_android_textSize android:textSize}</code></td><td></td></tr>
           <tr><td><code>{@link #WaitingDots_android_textColor android:textColor}</code></td><td></td></tr>
           <tr><td><code>{@link #WaitingDots_dotsColor at.lineapp.droid:dotsColor}</code></td><td></td></tr>
           <tr><td><code>{@link #WaitingDots_period at.lineapp.droid:period}</code></td><td><p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".</p>
</td></tr>
           <tr><td><code>{@link #WaitingDots_jumpHeight at.lineapp.droid:jumpHeight}</code></td><td><p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".</p>
</td></tr>
           <tr><td><code>{@link #WaitingDots_autoplay at.lineapp.droid:autoplay}</code></td><td><p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".</p>
</td></tr>
           </table>
           @see #WaitingDots_android_textSize
           @see #WaitingDots_android_textColor
           @see #WaitingDots_dotsColor
           @see #WaitingDots_period
           @see #WaitingDots_jumpHeight
           @see #WaitingDots_autoplay
         */
        public static final int[] WaitingDots = {
            0x01010095, 0x01010098, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006
        };
        /**
          <p>This symbol is the offset where the {@link android.R.attr#textSize}
          attribute's value can be found in the {@link #WaitingDots} array.

          <p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
          @attr name android:textSize
        */
        public static final int WaitingDots_android_textSize = 0;
        /**
          <p>This symbol is the offset where the {@link android.R.attr#textColor}
          attribute's value can be found in the {@link #WaitingDots} array.

          <p>May be a color value, in the form of "#<i>rgb</i>", "#<i>argb</i>",
"#<i>rrggbb</i>", or "#<i>aarrggbb</i>".
          @attr name android:textColor
        */
        public static final int WaitingDots_android_textColor = 1;
        /**
          <p>This symbol is the offset where the {@link at.lineapp.droid.R.attr#dotsColor}
          attribute's value can be found in the {@link #WaitingDots} array.


          <p>May be a color value, in the form of "#<i>rgb</i>", "#<i>argb</i>",
"#<i>rrggbb</i>", or "#<i>aarrggbb</i>".
          @attr name at.lineapp.droid:dotsColor
        */
        public static final int WaitingDots_dotsColor = 2;
        /**
          <p>This symbol is the offset where the {@link at.lineapp.droid.R.attr#period}
          attribute's value can be found in the {@link #WaitingDots} array.


          <p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
<p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
          @attr name at.lineapp.droid:period
        */
        public static final int WaitingDots_period = 3;
        /**
          <p>This symbol is the offset where the {@link at.lineapp.droid.R.attr#jumpHeight}
          attribute's value can be found in the {@link #WaitingDots} array.


          <p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
<p>Must be a dimension value, which is a floating point number appended with a
units abbreviation, such as "14.5sp".
Available units are: px (pixels), dp (density-independent pixels),
sp (scaled pixels based on preferred font size), in (inches), mm (millimeters).
          @attr name at.lineapp.droid:jumpHeight
        */
        public static final int WaitingDots_jumpHeight = 4;
        /**
          <p>This symbol is the offset where the {@link at.lineapp.droid.R.attr#autoplay}
          attribute's value can be found in the {@link #WaitingDots} array.


          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".
          @attr name at.lineapp.droid:autoplay
        */
        public static final int WaitingDots_autoplay = 5;
    }
}
