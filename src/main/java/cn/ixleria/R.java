package cn.ixleria;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int images_anim=0x7f040000;
        public static final int images_anim_layout=0x7f040001;
        public static final int in_downtoup_bottom=0x7f040002;
        public static final int out_uptodown_bottom=0x7f040003;
        public static final int popup_enter=0x7f040004;
        public static final int popup_enter_album=0x7f040005;
        public static final int popup_exit=0x7f040006;
        public static final int popup_exit_album=0x7f040007;
    }
    public static final class attr {
        /** 菜单行为模式，左侧，或右侧
         */
        public static final int mode=0x7f010000;
        /** 菜单主界面布局
         */
        public static final int viewAbove=0x7f010001;
        /** 菜单布局
         */
        public static final int viewBehind=0x7f010002;
        /** 菜单偏移量，表示界面露出菜单的宽度
         */
        public static final int behindOffset=0x7f010003;
        /** 菜单宽度
         */
        public static final int behindWidth=0x7f010004;
        /** 菜单滚动比例
         */
        public static final int behindScrollScale=0x7f010005;
        /** 实现拖拽效果
         */
        public static final int touchModeAbove=0x7f010006;
        /** 实现拖拽效果
         */
        public static final int touchModeBehind=0x7f010007;
        /** 拖动时，阴影效果
         */
        public static final int shadowDrawable=0x7f010008;
        /** 阴影效果宽度
         */
        public static final int shadowWidth=0x7f010009;
        /** 拖动变化时，渐变效果
         */
        public static final int fadeEnabled=0x7f01000a;
        /** 拖动变化时，渐变效果
         */
        public static final int fadeDegree=0x7f01000b;
        /** 拖动时，前后景变化时，相关的图片
         */
        public static final int selectorEnabled=0x7f01000c;
        /** 拖动时，前后景变化时，相关的图片
         */
        public static final int selectorDrawable=0x7f01000d;
        /** 圆圈颜色
         */
        public static final int roundColor=0x7f01000e;
        /** 圆环颜色
         */
        public static final int roundProgressColor=0x7f01000f;
        /** 圆环宽度
         */
        public static final int roundWidth=0x7f010010;
        /** 文本颜色
         */
        public static final int textColor=0x7f010011;
        /** 文本尺寸
         */
        public static final int textSize=0x7f010012;
        /** 当前已走进度/需达到的总进度
         */
        public static final int max=0x7f010013;
        /** 是否显示中间的文本
         */
        public static final int textIsDisplayable=0x7f010014;
        /** 进度比例方格的风格
         */
        public static final int style=0x7f010015;
    }
    public static final class color {
        public static final int white=0x7f060000;
        public static final int black=0x7f060001;
        public static final int blue=0x7f060003;
        public static final int green=0x7f060002;
        public static final int transparency=0x7f060004;
        public static final int shadow=0x7f060005;
        public static final int grey=0x7f060006;
        public static final int login_grey=0x7f060007;
        public static final int light_gray=0x7f060008;
        public static final int title_blue=0x7f060009;
        public static final int title_blue_pressed=0x7f06000a;
        public static final int deep_gray=0x7f06000b;
        public static final int picture_gray=0x7f06000c;
        /** 登陆按钮颜色点击前
         */
        public static final int login_button_color_normal=0x7f06000d;
        /** 登陆按钮颜色点击后
         */
        public static final int login_button_color_pressed=0x7f06000e;
        /** 其他应用登录按钮normal
         */
        public static final int qitayingyong_button_color_normal=0x7f06000f;
        /** 登录界面上按钮颜色（包括注册和确定按钮）
         */
        public static final int btn_register=0x7f060010;
        /** 按钮push状态下颜色（picData页面上传圆形按钮）
         */
        public static final int btn_chooseimage_upload_pressed=0x7f060011;
        /** 忘记密码页面上各种按钮未触碰时的颜色
         */
        public static final int btn_changepassword_style_normal=0x7f060012;
        /** mainactivity的底部两个按钮(“上传”和“传输列表”)
         */
        public static final int mainactivity_bottom_bg_gray=0x7f060013;
        /** 登录后title背景色（包括登陆注册动态注册等背景）
         */
        public static final int title_bg_color=0x7f060014;
        /** menu菜单menuTitle的颜色
         */
        public static final int menuTitle_color=0x7f060015;
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f070000;
        public static final int activity_vertical_margin=0x7f070001;
        /** 刷新指序对话框尺寸
         */
        public static final int loginingdlg_height=0x7f070002;
        public static final int loginingdlg_lr_margin=0x7f070003;
        public static final int loginingdlg_top_margin=0x7f070004;
    }
    public static final class drawable {
        public static final int apk=0x7f020000;
        public static final int avatar_default=0x7f020001;
        public static final int avi=0x7f020002;
        public static final int bg_fragment_files_when_empty=0x7f020003;
        public static final int bottom_menu_line=0x7f020004;
        /** 登陆成功后，menu菜单中，添加账号按钮背景
         */
        public static final int btn_add_accounts=0x7f020005;
        public static final int btn_back=0x7f020006;
        public static final int btn_bottom=0x7f020007;
        public static final int btn_cancel_select=0x7f020008;
        public static final int btn_confirm_select=0x7f020009;
        public static final int btn_file_operate=0x7f02000a;
        public static final int btn_image_bottom=0x7f02000b;
        public static final int btn_main_transmission=0x7f02000c;
        /** 按钮push状态下style
         */
        public static final int btn_pressed_style_transmissionfragment=0x7f02000d;
        public static final int btn_right_menu=0x7f02000e;
        public static final int btn_right_menu_normal=0x7f02000f;
        public static final int btn_right_menu_press=0x7f020010;
        public static final int btn_show=0x7f020011;
        public static final int btn_toleft=0x7f020012;
        public static final int btn_transmission_toleft=0x7f020013;
        public static final int btn_upload_image=0x7f020014;
        public static final int checkbox_active=0x7f020015;
        public static final int checkbox_normal=0x7f020016;
        public static final int checkbox_style=0x7f020017;
        public static final int common_loading2_0=0x7f020018;
        public static final int custom_progress_bar=0x7f020019;
        public static final int dialog_bg=0x7f02001a;
        public static final int dialog_bg_metadata_backup=0x7f02001b;
        public static final int doc=0x7f02001c;
        public static final int docx=0x7f02001d;
        public static final int epub=0x7f02001e;
        public static final int file=0x7f02001f;
        public static final int file_operate_down=0x7f020020;
        public static final int file_operate_normal=0x7f020021;
        public static final int file_operate_pressed=0x7f020022;
        public static final int file_operate_up=0x7f020023;
        public static final int folder=0x7f020024;
        public static final int friends_sends_pictures_no=0x7f020025;
        public static final int friends_sends_pictures_select_icon_selected=0x7f020026;
        public static final int friends_sends_pictures_select_icon_unselected=0x7f020027;
        public static final int gallery=0x7f020028;
        public static final int icon_about=0x7f020029;
        /** ↗
         */
        public static final int icon_arrows_square_right=0x7f02002a;
        public static final int icon_backup=0x7f02002b;
        public static final int icon_connect=0x7f02002c;
        public static final int icon_feedback=0x7f02002d;
        public static final int icon_file_music=0x7f02002e;
        public static final int icon_file_video=0x7f02002f;
        public static final int icon_folder=0x7f020030;
        public static final int icon_folder_high=0x7f020031;
        public static final int icon_history=0x7f020032;
        public static final int icon_launcher=0x7f020033;
        public static final int icon_launcher_for_about=0x7f020034;
        public static final int icon_launcher_fornoti=0x7f020035;
        public static final int icon_logo_azry=0x7f020036;
        public static final int icon_logout=0x7f020037;
        public static final int icon_metadatabackup=0x7f020038;
        public static final int icon_metadatarestore=0x7f020039;
        public static final int icon_photo=0x7f02003a;
        public static final int icon_reward=0x7f02003b;
        public static final int icon_setting=0x7f02003c;
        public static final int icon_sina_weibo=0x7f02003d;
        public static final int icon_sina_weibo_gray=0x7f02003e;
        public static final int icon_tencent_weixin=0x7f02003f;
        public static final int icon_tencent_weixin_gray=0x7f020040;
        public static final int icon_transfer=0x7f020041;
        public static final int img_firstpage_background=0x7f020042;
        public static final int img_splash=0x7f020043;
        public static final int jpg=0x7f020044;
        /** 选择文件页面中点击键盘，输入框的背景drawable文件
         */
        public static final int layerlist_inputbox=0x7f020045;
        public static final int leftarrowblack=0x7f020046;
        public static final int leftarrowwhite=0x7f020047;
        /** 侧拉菜单中，相应linearLayout的背景
         */
        public static final int linearlayout_border=0x7f020048;
        /** 选择文件页面中，侧拉栏linearLayout背景
         */
        public static final int linearlayout_border_choosefile=0x7f020049;
        /** listView选中效果
         */
        public static final int listview_item_click=0x7f02004a;
        public static final int menu_add_folder=0x7f02004b;
        public static final int menu_addfolder=0x7f02004c;
        public static final int menu_download=0x7f02004d;
        public static final int menu_downloaded=0x7f02004e;
        public static final int menu_file=0x7f02004f;
        public static final int menu_more=0x7f020050;
        public static final int menu_music=0x7f020051;
        public static final int menu_other=0x7f020052;
        public static final int menu_photo=0x7f020053;
        public static final int menu_search=0x7f020054;
        public static final int menu_share=0x7f020055;
        public static final int menu_upload=0x7f020056;
        public static final int menu_video=0x7f020057;
        public static final int mkv=0x7f020058;
        public static final int pdf=0x7f020059;
        public static final int pictures_select_icon=0x7f02005a;
        public static final int popmenu_delete_normal=0x7f02005b;
        public static final int popmenu_download=0x7f02005c;
        public static final int popmenu_more=0x7f02005d;
        public static final int popmenu_share=0x7f02005e;
        public static final int ppt=0x7f02005f;
        public static final int pptx=0x7f020060;
        public static final int progress_bar_bg=0x7f020061;
        public static final int progress_bar_progress=0x7f020062;
        public static final int progressbar_anim=0x7f020063;
        public static final int rar=0x7f020064;
        public static final int selector_btn_jipaijichuan=0x7f020065;
        public static final int selector_btn_login=0x7f020066;
        public static final int selector_btn_qitayingyong=0x7f020067;
        public static final int selector_pop_menu_textcolor=0x7f020068;
        public static final int selector_pop_menu_textcolor_white_to_black=0x7f020069;
        public static final int selector_sanfang_login_textcolor=0x7f02006a;
        public static final int selector_sanfang_login_weibo_iconcolor=0x7f02006b;
        public static final int selector_sanfang_login_weixin_iconcolor=0x7f02006c;
        public static final int shadow_right=0x7f02006d;
        public static final int textview_border_choosefile=0x7f02006e;
        public static final int textview_border_feedback=0x7f02006f;
        public static final int tip=0x7f020070;
        public static final int title_menu_bg=0x7f020071;
        public static final int title_menu_current=0x7f020072;
        public static final int txt=0x7f020073;
        public static final int xls=0x7f020074;
        public static final int xlsx=0x7f020075;
        public static final int zip=0x7f020076;
    }
    public static final class id {
        public static final int selected_view=0x7f050000;
        public static final int left=0x7f050001;
        public static final int right=0x7f050002;
        public static final int fullscreen=0x7f050003;
        public static final int margin=0x7f050004;
        public static final int FILL=0x7f050005;
        public static final int STROKE=0x7f050006;
        public static final int rl_title=0x7f050007;
        public static final int ll_about_back=0x7f050008;
        public static final int iv_about_logo=0x7f050009;
        public static final int tv_versionname=0x7f05000a;
        public static final int rl_about_check_update=0x7f05000b;
        public static final int ll_top=0x7f05000c;
        public static final int ll_inputnewpasswordactivity_back=0x7f05000d;
        public static final int ll_tips=0x7f05000e;
        public static final int tv_phonenum=0x7f05000f;
        public static final int ll_to_left=0x7f050010;
        public static final int bt_upload=0x7f050011;
        public static final int rl_activity_choose_image_bottom=0x7f050012;
        public static final int ll_cancel=0x7f050013;
        public static final int ll_split_file=0x7f050014;
        public static final int ll_activity_choose_image_middle=0x7f050015;
        public static final int iv_image=0x7f050016;
        public static final int tl_images_splits=0x7f050017;
        public static final int rl_title_choosefile_activity=0x7f050018;
        public static final int iv_logo_on_choosefile_activity_title=0x7f050019;
        public static final int tv_title_description_choosefile_activity=0x7f05001a;
        public static final int tv_cancel_on_tile_choosefile_activity=0x7f05001b;
        public static final int ll_index_bar_choosefile_activity=0x7f05001c;
        public static final int tv_image_choosefile_activity=0x7f05001d;
        public static final int tv_vedio_choosefile_activity=0x7f05001e;
        public static final int tv_music_choosefile_activity=0x7f05001f;
        public static final int tv_document_choosefile_activity=0x7f050020;
        public static final int tv_otherfile_choosefile_activity=0x7f050021;
        public static final int vp_content_choosefile_activity=0x7f050022;
        public static final int ll_complete_show_to_left=0x7f050023;
        public static final int tv_activity_complete_image_title=0x7f050024;
        public static final int iv_complete_show_image=0x7f050025;
        public static final int rl_title_activity_feedback=0x7f050026;
        public static final int ll_back_activity_feedback=0x7f050027;
        public static final int ll_select_activity_feedback_a=0x7f050028;
        public static final int cb_checkbox_activity_feedback_a=0x7f050029;
        public static final int ll_select_activity_feedback_b=0x7f05002a;
        public static final int cb_checkbox_activity_feedback_b=0x7f05002b;
        public static final int ll_select_activity_feedback_c=0x7f05002c;
        public static final int cb_checkbox_activity_feedback_c=0x7f05002d;
        public static final int ll_select_activity_feedback_d=0x7f05002e;
        public static final int cb_checkbox_activity_feedback_d=0x7f05002f;
        public static final int ll_select_activity_feedback_e=0x7f050030;
        public static final int cb_checkbox_activity_feedback_e=0x7f050031;
        public static final int ll_select_activity_feedback_f=0x7f050032;
        public static final int cb_checkbox_activity_feedback_f=0x7f050033;
        public static final int et_advice_activity_feedback=0x7f050034;
        public static final int et_contact_activity_feedback=0x7f050035;
        public static final int btn_submit_feedback_activity_feedback=0x7f050036;
        public static final int ll_activity_findpassword_back=0x7f050037;
        public static final int ll_phonenum=0x7f050038;
        public static final int et_activity_findpassword_phonenum=0x7f050039;
        public static final int ll_activity_findpassword_submit=0x7f05003a;
        public static final int btn_activity_findpassword_submit=0x7f05003b;
        public static final int activity_firstpage_afterlogin_btn_camera=0x7f05003c;
        public static final int activity_firstpage_afterlogin_btn_enter_system=0x7f05003d;
        public static final int ll_back=0x7f05003e;
        public static final int ll_identifycode=0x7f05003f;
        public static final int et_identifycode=0x7f050040;
        public static final int bt_countdown=0x7f050041;
        public static final int ll_btn=0x7f050042;
        public static final int bt_identifycode_nextstep=0x7f050043;
        public static final int line_divide=0x7f050044;
        public static final int ll_inputnewpassword=0x7f050045;
        public static final int et_inputnewpassword=0x7f050046;
        public static final int ll_inputnewpassword_repeat=0x7f050047;
        public static final int et_inputnewpassword_repeat=0x7f050048;
        public static final int tv_title=0x7f050049;
        public static final int ll_account=0x7f05004a;
        public static final int account_account=0x7f05004b;
        public static final int ll_password=0x7f05004c;
        public static final int account_password=0x7f05004d;
        public static final int changePasswordStyle=0x7f05004e;
        public static final int activity_login_ll_register_forgetpassword=0x7f05004f;
        public static final int tv_register=0x7f050050;
        public static final int tv_forget_password=0x7f050051;
        public static final int activity_login_tv_sanfanglogin=0x7f050052;
        public static final int activity_login_ll_sanfang_login_weixin=0x7f050053;
        public static final int activity_login_ll_sanfang_login_weibo=0x7f050054;
        public static final int activity_main_ll_title_deleteList=0x7f050055;
        public static final int activity_main_ll_backto_listview=0x7f050056;
        public static final int iv_logo_on_mainactivity_title=0x7f050057;
        public static final int ll_activitymain_goback_underfolder=0x7f050058;
        public static final int activity_main_tv_title_description=0x7f050059;
        public static final int ibtn_right_menu=0x7f05005a;
        public static final int ll_index_bar=0x7f05005b;
        public static final int tv_my_file=0x7f05005c;
        public static final int framelayout_transmissionlist=0x7f05005d;
        public static final int vp_content=0x7f05005e;
        public static final int ll_merger_show_to_left=0x7f05005f;
        public static final int bt_mergefile=0x7f050060;
        public static final int iv_merger_show_image=0x7f050061;
        public static final int tl_merger_show_images_splits=0x7f050062;
        public static final int et_phonenum=0x7f050063;
        public static final int et_password=0x7f050064;
        public static final int bt_activity_register_changePasswordStyle=0x7f050065;
        public static final int ll_register=0x7f050066;
        public static final int btn_register=0x7f050067;
        public static final int ll_user_clause_activity_register=0x7f050068;
        public static final int cb_user_clause_select_activity_register=0x7f050069;
        public static final int tv_open_userclause_activity_register=0x7f05006a;
        public static final int iv_splash=0x7f05006b;
        public static final int activity_transmission_ll_title_deleteList=0x7f05006c;
        public static final int activity_transmission_ll_backto_translist=0x7f05006d;
        public static final int ll_to_left_translist=0x7f05006e;
        public static final int ll_clear_transmission_list_activity_transmission=0x7f05006f;
        public static final int tv_transmission_upload=0x7f050070;
        public static final int tv_transmission_download=0x7f050071;
        public static final int vp_transmission_content=0x7f050072;
        public static final int ll_top_activity_userclause=0x7f050073;
        public static final int ll_back_activity_userclause=0x7f050074;
        public static final int wv_userclause_activity_userclause=0x7f050075;
        public static final int album_image_album_selection_pop_item=0x7f050076;
        public static final int album_name_album_selection_pop_item=0x7f050077;
        public static final int album_count_album_selection_pop_item=0x7f050078;
        public static final int framelayout=0x7f050079;
        public static final int child_image=0x7f05007a;
        public static final int child_checkbox=0x7f05007b;
        public static final int cb_file_select_checkbox_choosefile_item_video=0x7f05007c;
        public static final int iv_thumb_choosefile_item_video=0x7f05007d;
        public static final int tv_filename_choosefile_item_video=0x7f05007e;
        public static final int tv_decription_choosefile_item_video=0x7f05007f;
        public static final int layout=0x7f050080;
        public static final int et_foldername=0x7f050081;
        public static final int cancel_btn=0x7f050082;
        public static final int confirm_btn=0x7f050083;
        public static final int tv_dialog_confirm_updateapk_description=0x7f050084;
        public static final int bt_dialog_confirm_updateapk_cancel_update=0x7f050085;
        public static final int bt_dialog_confirm_updateapk_confirm_update=0x7f050086;
        public static final int iv_file_icon=0x7f050087;
        public static final int ibtn_file_operate=0x7f050088;
        public static final int cb_file_select_checkbox_fffi=0x7f050089;
        public static final int tv_file_name=0x7f05008a;
        public static final int tv_file_msg=0x7f05008b;
        public static final int ll_bottom_fragment_choosefile_document=0x7f05008c;
        public static final int ll_upload_fragment_choosefile_document=0x7f05008d;
        public static final int lv_show_document_fragment_choosefile_document=0x7f05008e;
        public static final int ll_bottom_fragment_choosefile_image=0x7f05008f;
        public static final int ll_imagealbum_fragment_choosefile_image=0x7f050090;
        public static final int menu_upload=0x7f050091;
        public static final int ll_upload_fragment_choosefile_image=0x7f050092;
        public static final int grid_show_image_fragment_choosefile_image=0x7f050093;
        public static final int ll_bottom_fragment_choosefile_music=0x7f050094;
        public static final int ll_upload_fragment_choosefile_music=0x7f050095;
        public static final int lv_show_music_fragment_choosefile_music=0x7f050096;
        public static final int ll_bottom_fragment_choosefile_video=0x7f050097;
        public static final int ll_upload_fragment_choosefile_video=0x7f050098;
        public static final int lv_show_video_fragment_choosefile_video=0x7f050099;
        public static final int ll_bottom=0x7f05009a;
        public static final int linear_menu_upload=0x7f05009b;
        public static final int linear_menu_photo=0x7f05009c;
        public static final int linear_menu_addfolder=0x7f05009d;
        public static final int lv_files=0x7f05009e;
        public static final int bg_fragment_files=0x7f05009f;
        public static final int fragment_files_menu_Bottom_for_deleteitem=0x7f0500a0;
        public static final int btnDelete_fragment_files_on_menu_button=0x7f0500a1;
        public static final int btnSelectAll_fragment_files_on_menu_button=0x7f0500a2;
        public static final int gv_menu=0x7f0500a3;
        public static final int iv_logo_on_fragment_menu_bottom=0x7f0500a4;
        public static final int tv_menu_account=0x7f0500a5;
        public static final int progressbar_spaceportion=0x7f0500a6;
        public static final int tv_spaceportion=0x7f0500a7;
        public static final int rl_menu_about=0x7f0500a8;
        public static final int iv_about=0x7f0500a9;
        public static final int tv_menu_about=0x7f0500aa;
        public static final int rl_menu_metadatabackup=0x7f0500ab;
        public static final int iv_metadatabackup=0x7f0500ac;
        public static final int tv_menu_metadatabackup=0x7f0500ad;
        public static final int rl_menu_metadatarestore=0x7f0500ae;
        public static final int iv_metadatarestore=0x7f0500af;
        public static final int tv_menu_metadatarestore=0x7f0500b0;
        public static final int rl_menu_feedback_fragment_menu=0x7f0500b1;
        public static final int iv_feedback_fragment_menu=0x7f0500b2;
        public static final int tv_feedback_fragment_menu=0x7f0500b3;
        public static final int rl_menu_logout=0x7f0500b4;
        public static final int iv_logout=0x7f0500b5;
        public static final int lv_image_album_selection_popwindow=0x7f0500b6;
        public static final int menu_frame=0x7f0500b7;
        public static final int iv_menu_icon=0x7f0500b8;
        public static final int tv_menu_title=0x7f0500b9;
        public static final int tv_menu_msg=0x7f0500ba;
        public static final int progress_circle_saving=0x7f0500bb;
        public static final int metadatabackup_progress_msg=0x7f0500bc;
        public static final int noti_tv=0x7f0500bd;
        public static final int noti_pd=0x7f0500be;
        public static final int pb_notification=0x7f0500bf;
        public static final int tv_notification=0x7f0500c0;
        public static final int iv_noti_icon_notiprogressbar_for_downloadservice=0x7f0500c1;
        public static final int tv_description_noti_progressbar_for_downloadservice=0x7f0500c2;
        public static final int tv_progresss_noti_progressbar_for_downloadservice=0x7f0500c3;
        public static final int iv_noti_icon_notiprogressbar_for_uploadservice=0x7f0500c4;
        public static final int tv_description_noti_progressbar_for_uploadservice=0x7f0500c5;
        public static final int tv_progresss_noti_progressbar_for_uploadservice=0x7f0500c6;
        public static final int popmenu_file_download=0x7f0500c7;
        public static final int popmenu_file_delete=0x7f0500c8;
        public static final int popmenu_file_share=0x7f0500c9;
        public static final int popmenu_file_more=0x7f0500ca;
        public static final int slidingmenumain=0x7f0500cb;
        public static final int bar_file_progress=0x7f0500cc;
        public static final int tv_file_speed=0x7f0500cd;
        public static final int iv_file_icon_tffi=0x7f0500ce;
        public static final int tv_file_name_tffi=0x7f0500cf;
        public static final int tv_file_description_tffi=0x7f0500d0;
        public static final int cb_file_select_checkbox_tffi=0x7f0500d1;
        public static final int ll_tv_downloading=0x7f0500d2;
        public static final int transmission_download_list=0x7f0500d3;
        public static final int ll_download_finished=0x7f0500d4;
        public static final int transmission_download_finished_list=0x7f0500d5;
        public static final int ll_tv_uploading=0x7f0500d6;
        public static final int transmission_upload_list=0x7f0500d7;
        public static final int ll_upload_finished=0x7f0500d8;
        public static final int transmission_upload_finished_list=0x7f0500d9;
        public static final int rffu_menu_Bottom=0x7f0500da;
        public static final int btnDelete_transmission_upload_finished=0x7f0500db;
        public static final int btnSelectAll_transmission_upload_finished=0x7f0500dc;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_changepassword_success=0x7f030001;
        public static final int activity_choose_image=0x7f030002;
        public static final int activity_choosefile=0x7f030003;
        public static final int activity_complete_image_show=0x7f030004;
        public static final int activity_feedback=0x7f030005;
        public static final int activity_findpassword=0x7f030006;
        public static final int activity_firstpage_afterlogin=0x7f030007;
        public static final int activity_identifycode=0x7f030008;
        public static final int activity_identifycode_for_findpassword=0x7f030009;
        public static final int activity_login=0x7f03000a;
        public static final int activity_main=0x7f03000b;
        public static final int activity_merge_images_show=0x7f03000c;
        public static final int activity_register=0x7f03000d;
        public static final int activity_register_success=0x7f03000e;
        public static final int activity_splash=0x7f03000f;
        public static final int activity_transmission=0x7f030010;
        public static final int activity_userclause=0x7f030011;
        public static final int activity_weixin_logining=0x7f030012;
        public static final int album_selection_pop_item=0x7f030013;
        public static final int choosefile_item_image=0x7f030014;
        public static final int choosefile_item_video=0x7f030015;
        public static final int dialog_addfolder=0x7f030016;
        public static final int dialog_comfirm_downloadapk=0x7f030017;
        public static final int dialog_comfirmbackupmetadata=0x7f030018;
        public static final int dialog_comfirmdel=0x7f030019;
        public static final int dialog_comfirmlogout=0x7f03001a;
        public static final int dialog_comfirmrestoremetadata=0x7f03001b;
        public static final int file_item=0x7f03001c;
        public static final int fragment_choosefile_document=0x7f03001d;
        public static final int fragment_choosefile_image=0x7f03001e;
        public static final int fragment_choosefile_music=0x7f03001f;
        public static final int fragment_choosefile_video=0x7f030020;
        public static final int fragment_files=0x7f030021;
        public static final int fragment_find=0x7f030022;
        public static final int fragment_menu=0x7f030023;
        public static final int image_album_selection_popwindow=0x7f030024;
        public static final int logining_dlg=0x7f030025;
        public static final int menu_frame=0x7f030026;
        public static final int menu_item=0x7f030027;
        public static final int metadatabackup_progress_dialog=0x7f030028;
        public static final int metadatarestore_progress_dialog=0x7f030029;
        public static final int noti=0x7f03002a;
        public static final int noti_progressbar=0x7f03002b;
        public static final int noti_progressbar_for_downloadservice=0x7f03002c;
        public static final int noti_progressbar_for_uploadservice=0x7f03002d;
        public static final int pop_menu=0x7f03002e;
        public static final int preview_progress_dialog=0x7f03002f;
        public static final int registering_dlg=0x7f030030;
        public static final int slidingmenumain=0x7f030031;
        public static final int transmission_file_item=0x7f030032;
        public static final int transmission_finished_file_item=0x7f030033;
        public static final int transmissionfragment_files_download=0x7f030034;
        public static final int transmissionfragment_files_upload=0x7f030035;
        public static final int view_divider=0x7f030036;
        public static final int view_divider_in_feedfackactivity=0x7f030037;
    }
    public static final class string {
        public static final int app_name=0x7f080000;
        public static final int hello_world=0x7f080001;
        public static final int action_settings=0x7f080002;
        public static final int login_to_cloud=0x7f080003;
        public static final int register_to_cloud=0x7f080004;
        public static final int findpassword_title=0x7f080005;
        public static final int changepassword_success_title=0x7f080006;
        public static final int register_to_cloud_success=0x7f080007;
        public static final int tv_account=0x7f080008;
        public static final int tv_phonenum=0x7f080009;
        public static final int tv_password=0x7f08000a;
        public static final int tv_password_repeat=0x7f08000b;
        public static final int tv_register_password=0x7f08000c;
        public static final int tv_register_identifycode=0x7f08000d;
        public static final int tv_identifycodepage_tips=0x7f08000e;
        public static final int tv_changepassword_success_title_tips=0x7f08000f;
        public static final int tv_registersuccess_tips=0x7f080010;
        public static final int tv_forget_password=0x7f080011;
        public static final int tv_sanfang_login=0x7f080012;
        public static final int tv_sanfang_login_weixin=0x7f080013;
        public static final int tv_sanfang_login_weibo=0x7f080014;
        public static final int tv_my_cloud=0x7f080015;
        public static final int tv_find=0x7f080016;
        public static final int tv_upload_list=0x7f080017;
        public static final int tv_transmission_list=0x7f080018;
        public static final int tv_clear_transmission_list=0x7f080019;
        public static final int tv_activity_setting=0x7f08001a;
        public static final int tv_my_file=0x7f08001b;
        public static final int tv_menu_title=0x7f08001c;
        public static final int tv_menu_msg=0x7f08001d;
        public static final int tv_file_name=0x7f08001e;
        public static final int tv_file_msg=0x7f08001f;
        public static final int tv_file_op_delete=0x7f080020;
        public static final int tv_file_op_download=0x7f080021;
        public static final int tv_file_op_share=0x7f080022;
        public static final int tv_file_op_more=0x7f080023;
        public static final int tv_menu_auto_backup=0x7f080024;
        public static final int tv_menu_transfer=0x7f080025;
        public static final int tv_menu_history=0x7f080026;
        public static final int tv_menu_connect=0x7f080027;
        public static final int tv_menu_reward=0x7f080028;
        public static final int tv_menu_about=0x7f080029;
        public static final int tv_menu_metadata_backup=0x7f08002a;
        public static final int tv_menu_metadata_restore=0x7f08002b;
        public static final int tv_menu_feedback=0x7f08002c;
        public static final int tv_menu_setting=0x7f08002d;
        public static final int tv_menu_logout=0x7f08002e;
        public static final int btn_upload=0x7f08002f;
        public static final int btn_upload_list=0x7f080030;
        public static final int btn_download=0x7f080031;
        public static final int btn_download_list=0x7f080032;
        public static final int btn_more=0x7f080033;
        public static final int btn_share=0x7f080034;
        public static final int btn_jipaijichuan=0x7f080035;
        public static final int btn_addfolder=0x7f080036;
        public static final int btn_show=0x7f080037;
        public static final int btn_miwen=0x7f080038;
        public static final int tv_add_accounts=0x7f080039;
        public static final int tv_find_password_submit=0x7f08003a;
        public static final int btn_next_step=0x7f08003b;
        public static final int btn_quick_login=0x7f08003c;
        public static final int btn_submit_feedback=0x7f08003d;
        public static final int et_account_hint=0x7f08003e;
        public static final int et_phonenum_hint=0x7f08003f;
        public static final int et_password_hint=0x7f080040;
        public static final int et_register_password_hint=0x7f080041;
        public static final int et_register_password_hint_repeat=0x7f080042;
        public static final int et_register_identifycode_hint=0x7f080043;
        public static final int title_activity_main=0x7f080044;
        public static final int loading=0x7f080045;
        public static final int loading_registering=0x7f080046;
        public static final int btn_chooseimage_upload=0x7f080047;
        public static final int exit=0x7f080048;
        public static final int dialog_addfolder=0x7f080049;
        public static final int updateapk=0x7f08004a;
        public static final int confirm_deletefile_tile=0x7f08004b;
        public static final int exit_app=0x7f08004c;
        public static final int confirm_backup_metadata=0x7f08004d;
        public static final int confirm_restore_metadata=0x7f08004e;
        public static final int backup_metadata_description=0x7f08004f;
        public static final int restore_metadata_description=0x7f080050;
        public static final int cancel=0x7f080051;
        public static final int cancelUpdate=0x7f080052;
        public static final int confirm=0x7f080053;
        public static final int confirmUpdate=0x7f080054;
        public static final int tv_copyright=0x7f080055;
        public static final int tips_developing=0x7f080056;
        public static final int btn_more_function=0x7f080057;
        public static final int tv_file_onlocalmachine=0x7f080058;
        public static final int tv_image=0x7f080059;
        public static final int tv_vedio=0x7f08005a;
        public static final int tv_music=0x7f08005b;
        public static final int tv_document=0x7f08005c;
        public static final int tv_otherfile=0x7f08005d;
        public static final int tv_userclause=0x7f08005e;
        public static final int tv_uploading=0x7f08005f;
        public static final int tv_downloading=0x7f080060;
    }
    public static final class style {
        public static final int AppTheme=0x7f090000;
        public static final int accountInputBorder=0x7f090001;
        public static final int accountEditText=0x7f090002;
        public static final int buttonBarButtonStyle=0x7f090003;
        public static final int accountButtonStyle=0x7f090004;
        public static final int menuTitle=0x7f090005;
        public static final int operationBtn=0x7f090006;
        public static final int menuItem=0x7f090007;
        public static final int menuItemIcon=0x7f090008;
        public static final int menuItemTitle=0x7f090009;
        public static final int loginingDlg=0x7f09000a;
        public static final int ConfirmloginoutDlg=0x7f09000b;
        public static final int progressDialogStyleWithoutPercent=0x7f09000c;
        public static final int PopupAnimationAlbum=0x7f09000d;
    }
    public static final class styleable {
        /** Attributes that can be used with a SlidingMenu.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #SlidingMenu_behindOffset cn.ixleria:behindOffset}</code></td><td>菜单偏移量，表示界面露出菜单的宽度</td></tr>
           <tr><td><code>{@link #SlidingMenu_behindScrollScale cn.ixleria:behindScrollScale}</code></td><td>菜单滚动比例</td></tr>
           <tr><td><code>{@link #SlidingMenu_behindWidth cn.ixleria:behindWidth}</code></td><td>菜单宽度</td></tr>
           <tr><td><code>{@link #SlidingMenu_fadeDegree cn.ixleria:fadeDegree}</code></td><td>拖动变化时，渐变效果</td></tr>
           <tr><td><code>{@link #SlidingMenu_fadeEnabled cn.ixleria:fadeEnabled}</code></td><td>拖动变化时，渐变效果</td></tr>
           <tr><td><code>{@link #SlidingMenu_mode cn.ixleria:mode}</code></td><td>菜单行为模式，左侧，或右侧</td></tr>
           <tr><td><code>{@link #SlidingMenu_selectorDrawable cn.ixleria:selectorDrawable}</code></td><td>拖动时，前后景变化时，相关的图片</td></tr>
           <tr><td><code>{@link #SlidingMenu_selectorEnabled cn.ixleria:selectorEnabled}</code></td><td>拖动时，前后景变化时，相关的图片</td></tr>
           <tr><td><code>{@link #SlidingMenu_shadowDrawable cn.ixleria:shadowDrawable}</code></td><td>拖动时，阴影效果</td></tr>
           <tr><td><code>{@link #SlidingMenu_shadowWidth cn.ixleria:shadowWidth}</code></td><td>阴影效果宽度</td></tr>
           <tr><td><code>{@link #SlidingMenu_touchModeAbove cn.ixleria:touchModeAbove}</code></td><td>实现拖拽效果</td></tr>
           <tr><td><code>{@link #SlidingMenu_touchModeBehind cn.ixleria:touchModeBehind}</code></td><td>实现拖拽效果</td></tr>
           <tr><td><code>{@link #SlidingMenu_viewAbove cn.ixleria:viewAbove}</code></td><td>菜单主界面布局</td></tr>
           <tr><td><code>{@link #SlidingMenu_viewBehind cn.ixleria:viewBehind}</code></td><td>菜单布局</td></tr>
           </table>
           @see #SlidingMenu_behindOffset
           @see #SlidingMenu_behindScrollScale
           @see #SlidingMenu_behindWidth
           @see #SlidingMenu_fadeDegree
           @see #SlidingMenu_fadeEnabled
           @see #SlidingMenu_mode
           @see #SlidingMenu_selectorDrawable
           @see #SlidingMenu_selectorEnabled
           @see #SlidingMenu_shadowDrawable
           @see #SlidingMenu_shadowWidth
           @see #SlidingMenu_touchModeAbove
           @see #SlidingMenu_touchModeBehind
           @see #SlidingMenu_viewAbove
           @see #SlidingMenu_viewBehind
         */
        public static final int[] SlidingMenu = {
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d
        };
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #SlidingMenu_behindOffset cn.ixleria:behindOffset}</code>
          attribute.

          <p>Must be a dimension value, which is a floating point number appended with a
          unit such as <code>"14.5sp"</code>.
          Available units are: px (pixels), dip (device independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

          
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:behindOffset
        */
        public static final int SlidingMenu_behindOffset = 3;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #SlidingMenu_behindScrollScale cn.ixleria:behindScrollScale}</code>
          attribute.

          <p>Must be a floating point value, such as "<code>1.2</code>".

          
          @attr name cn.ixleria:behindScrollScale
        */
        public static final int SlidingMenu_behindScrollScale = 5;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #SlidingMenu_behindWidth cn.ixleria:behindWidth}</code>
          attribute.

          <p>Must be a dimension value, which is a floating point number appended with a
          unit such as <code>"14.5sp"</code>.
          Available units are: px (pixels), dip (device independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

          
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:behindWidth
        */
        public static final int SlidingMenu_behindWidth = 4;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #SlidingMenu_fadeDegree cn.ixleria:fadeDegree}</code>
          attribute.

          <p>Must be a floating point value, such as "<code>1.2</code>".

          
          @attr name cn.ixleria:fadeDegree
        */
        public static final int SlidingMenu_fadeDegree = 11;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #SlidingMenu_fadeEnabled cn.ixleria:fadeEnabled}</code>
          attribute.

          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".

          
          @attr name cn.ixleria:fadeEnabled
        */
        public static final int SlidingMenu_fadeEnabled = 10;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #SlidingMenu_mode cn.ixleria:mode}</code>
          attribute.

          <p>Must be one of the following constant values.</p>
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
          <tr><td><code>left</code></td><td>0</td><td></td></tr>
          <tr><td><code>right</code></td><td>1</td><td></td></tr>
          </table>
          
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:mode
        */
        public static final int SlidingMenu_mode = 0;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #SlidingMenu_selectorDrawable cn.ixleria:selectorDrawable}</code>
          attribute.

          <p>This may be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:selectorDrawable
        */
        public static final int SlidingMenu_selectorDrawable = 13;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #SlidingMenu_selectorEnabled cn.ixleria:selectorEnabled}</code>
          attribute.

          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".

          
          @attr name cn.ixleria:selectorEnabled
        */
        public static final int SlidingMenu_selectorEnabled = 12;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #SlidingMenu_shadowDrawable cn.ixleria:shadowDrawable}</code>
          attribute.

          <p>This may be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:shadowDrawable
        */
        public static final int SlidingMenu_shadowDrawable = 8;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #SlidingMenu_shadowWidth cn.ixleria:shadowWidth}</code>
          attribute.

          <p>Must be a dimension value, which is a floating point number appended with a
          unit such as <code>"14.5sp"</code>.
          Available units are: px (pixels), dip (device independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

          
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:shadowWidth
        */
        public static final int SlidingMenu_shadowWidth = 9;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #SlidingMenu_touchModeAbove cn.ixleria:touchModeAbove}</code>
          attribute.

          <p>Must be one of the following constant values.</p>
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
          <tr><td><code>margin</code></td><td>1</td><td></td></tr>
          <tr><td><code>fullscreen</code></td><td>0</td><td></td></tr>
          </table>
          
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:touchModeAbove
        */
        public static final int SlidingMenu_touchModeAbove = 6;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #SlidingMenu_touchModeBehind cn.ixleria:touchModeBehind}</code>
          attribute.

          <p>Must be one of the following constant values.</p>
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
          <tr><td><code>margin</code></td><td>1</td><td></td></tr>
          <tr><td><code>fullscreen</code></td><td>0</td><td></td></tr>
          </table>
          
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:touchModeBehind
        */
        public static final int SlidingMenu_touchModeBehind = 7;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #SlidingMenu_viewAbove cn.ixleria:viewAbove}</code>
          attribute.

          <p>Must be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute
          in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          
          <p>This may be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:viewAbove
        */
        public static final int SlidingMenu_viewAbove = 1;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #SlidingMenu_viewBehind cn.ixleria:viewBehind}</code>
          attribute.

          <p>Must be a reference to another resource, in the form
          "<code>@[+][<i>package</i>:]<i>type</i>:<i>name</i></code>" or to a theme attribute
          in the form "<code>?[<i>package</i>:][<i>type</i>:]<i>name</i></code>".
          
          <p>This may be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:viewBehind
        */
        public static final int SlidingMenu_viewBehind = 2;
        /** Attributes that can be used with a RoundProgressBar.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #RoundProgressBar_max cn.ixleria:max}</code></td><td>当前已走进度/需达到的总进度</td></tr>
           <tr><td><code>{@link #RoundProgressBar_roundColor cn.ixleria:roundColor}</code></td><td>圆圈颜色</td></tr>
           <tr><td><code>{@link #RoundProgressBar_roundProgressColor cn.ixleria:roundProgressColor}</code></td><td>圆环颜色</td></tr>
           <tr><td><code>{@link #RoundProgressBar_roundWidth cn.ixleria:roundWidth}</code></td><td>圆环宽度</td></tr>
           <tr><td><code>{@link #RoundProgressBar_style cn.ixleria:style}</code></td><td>进度比例方格的风格</td></tr>
           <tr><td><code>{@link #RoundProgressBar_textColor cn.ixleria:textColor}</code></td><td>文本颜色</td></tr>
           <tr><td><code>{@link #RoundProgressBar_textIsDisplayable cn.ixleria:textIsDisplayable}</code></td><td>是否显示中间的文本</td></tr>
           <tr><td><code>{@link #RoundProgressBar_textSize cn.ixleria:textSize}</code></td><td>文本尺寸</td></tr>
           </table>
           @see #RoundProgressBar_max
           @see #RoundProgressBar_roundColor
           @see #RoundProgressBar_roundProgressColor
           @see #RoundProgressBar_roundWidth
           @see #RoundProgressBar_style
           @see #RoundProgressBar_textColor
           @see #RoundProgressBar_textIsDisplayable
           @see #RoundProgressBar_textSize
         */
        public static final int[] RoundProgressBar = {
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015
        };
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #RoundProgressBar_max cn.ixleria:max}</code>
          attribute.

          <p>Must be an integer value, such as "<code>100</code>".

          
          @attr name cn.ixleria:max
        */
        public static final int RoundProgressBar_max = 5;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #RoundProgressBar_roundColor cn.ixleria:roundColor}</code>
          attribute.

          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
          "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
          "<code>#<i>aarrggbb</i></code>".

          
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:roundColor
        */
        public static final int RoundProgressBar_roundColor = 0;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #RoundProgressBar_roundProgressColor cn.ixleria:roundProgressColor}</code>
          attribute.

          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
          "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
          "<code>#<i>aarrggbb</i></code>".

          
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:roundProgressColor
        */
        public static final int RoundProgressBar_roundProgressColor = 1;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #RoundProgressBar_roundWidth cn.ixleria:roundWidth}</code>
          attribute.

          <p>Must be a dimension value, which is a floating point number appended with a
          unit such as <code>"14.5sp"</code>.
          Available units are: px (pixels), dip (device independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

          
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:roundWidth
        */
        public static final int RoundProgressBar_roundWidth = 2;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #RoundProgressBar_style cn.ixleria:style}</code>
          attribute.

          <p>Must be one of the following constant values.</p>
          <table>
          <colgroup align="left" />
          <colgroup align="left" />
          <colgroup align="left" />
          <tr><th>Constant</th><th>Value</th><th>Description</th></tr>
          <tr><td><code>STROKE</code></td><td>0</td><td></td></tr>
          <tr><td><code>FILL</code></td><td>1</td><td></td></tr>
          </table>
          
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:style
        */
        public static final int RoundProgressBar_style = 7;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #RoundProgressBar_textColor cn.ixleria:textColor}</code>
          attribute.

          <p>Must be a color value, in the form of "<code>#<i>rgb</i></code>",
          "<code>#<i>argb</i></code>", "<code>#<i>rrggbb</i></code>", or
          "<code>#<i>aarrggbb</i></code>".

          
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:textColor
        */
        public static final int RoundProgressBar_textColor = 3;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #RoundProgressBar_textIsDisplayable cn.ixleria:textIsDisplayable}</code>
          attribute.

          <p>Must be a boolean value, either "<code>true</code>" or "<code>false</code>".

          
          @attr name cn.ixleria:textIsDisplayable
        */
        public static final int RoundProgressBar_textIsDisplayable = 6;
        /**
          <p>This symbol is the offset within the {@link android.R.attr}
          class for the <code>{@link #RoundProgressBar_textSize cn.ixleria:textSize}</code>
          attribute.

          <p>Must be a dimension value, which is a floating point number appended with a
          unit such as <code>"14.5sp"</code>.
          Available units are: px (pixels), dip (device independent pixels),
          sp (scaled pixels based on preferred font size), in (inches), and mm (millimeters).

          
          <p>This may also be a reference to a resource (in the form
          <code>"@[<i>package</i>:]<i>type</i>:<i>name</i>"</code>) or
          theme attribute (in the form
          <code>"?[<i>package</i>:][<i>type</i>:]<i>name</i>"</code>)
          containing a value of this type.
          @attr name cn.ixleria:textSize
        */
        public static final int RoundProgressBar_textSize = 4;
    };
}
