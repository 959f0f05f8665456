package de.norneria.das;

public final class R {
    public static final class anim {
        public static final int layout_animation=0x7f010000;
        public static final int slide_right=0x7f010001;
        public static final int view_transition_in_left=0x7f010002;
        public static final int view_transition_in_right=0x7f010003;
        public static final int view_transition_out_left=0x7f010004;
        public static final int view_transition_out_right=0x7f010005;
    }
    public static final class attr {
        public static final int click_remove_id=0x7f020000;
        public static final int collapsed_height=0x7f020001;
        public static final int drag_enabled=0x7f020002;
        public static final int drag_handle_id=0x7f020003;
        public static final int drag_scroll_start=0x7f020004;
        public static final int drag_start_mode=0x7f020005;
        public static final int drop_animation_duration=0x7f020006;
        public static final int fling_handle_id=0x7f020007;
        public static final int float_alpha=0x7f020008;
        public static final int float_background_color=0x7f020009;
        public static final int max_drag_scroll_speed=0x7f02000a;
        public static final int remove_animation_duration=0x7f02000b;
        public static final int remove_enabled=0x7f02000c;
        public static final int remove_mode=0x7f02000d;
        public static final int slide_shuffle_speed=0x7f02000e;
        public static final int sort_enabled=0x7f02000f;
        public static final int track_drag_sort=0x7f020010;
        public static final int use_default_controller=0x7f020011;
    }
    public static final class color {
        public static final int buttontextcolor=0x7f030000;
        public static final int cooperateblue=0x7f030001;
        public static final int iphonedarkgray=0x7f030002;
        public static final int iphonegrey=0x7f030003;
        public static final int iphonelightgrey=0x7f030004;
        public static final int lettershadowcolor=0x7f030005;
    }
    public static final class dimen {
        public static final int item_height=0x7f040000;
        public static final int section_div_height=0x7f040001;
        public static final int titletextsize=0x7f040002;
    }
    public static final class drawable {
        public static final int arrow_button=0x7f050000;
        public static final int arrow_button_active=0x7f050001;
        public static final int arrow_button_state=0x7f050002;
        public static final int back=0x7f050003;
        public static final int back_button=0x7f050004;
        public static final int back_button_active=0x7f050005;
        public static final int back_button_state=0x7f050006;
        public static final int backline=0x7f050007;
        public static final int backsideline=0x7f050008;
        public static final int backtouched=0x7f050009;
        public static final int backtouchedred=0x7f05000a;
        public static final int button_grey=0x7f05000b;
        public static final int button_grey_active=0x7f05000c;
        public static final int button_large_black=0x7f05000d;
        public static final int button_large_black_active=0x7f05000e;
        public static final int button_large_black_inactive=0x7f05000f;
        public static final int button_large_black_inactive_2x=0x7f050010;
        public static final int button_large_black_state=0x7f050011;
        public static final int complete=0x7f050012;
        public static final int copurge=0x7f050013;
        public static final int copurge_enab=0x7f050014;
        public static final int delete_x=0x7f050015;
        public static final int device_ecom_en2=0x7f050016;
        public static final int done_button=0x7f050017;
        public static final int done_button_active=0x7f050018;
        public static final int done_button_state=0x7f050019;
        public static final int drag=0x7f05001a;
        public static final int emptypoint=0x7f05001b;
        public static final int fileback=0x7f05001c;
        public static final int fullpoint=0x7f05001d;
        public static final int gradient_box=0x7f05001e;
        public static final int graypoint=0x7f05001f;
        public static final int ic_launcher=0x7f050020;
        public static final int ico_connect_01=0x7f050021;
        public static final int ico_connect_02=0x7f050022;
        public static final int ico_connect_03=0x7f050023;
        public static final int icon=0x7f050024;
        public static final int info=0x7f050025;
        public static final int instrumentwifi=0x7f050026;
        public static final int kuba_icon_delete=0x7f050027;
        public static final int led_green=0x7f050028;
        public static final int led_red=0x7f050029;
        public static final int lost=0x7f05002a;
        public static final int ok=0x7f05002b;
        public static final int phonewifi=0x7f05002c;
        public static final int print=0x7f05002d;
        public static final int title_list_button=0x7f05002e;
        public static final int title_list_button_active=0x7f05002f;
        public static final int title_list_button_state=0x7f050030;
        public static final int titlegradient=0x7f050031;
        public static final int wifi_manual=0x7f050032;
    }
    public static final class id {
        public static final int ButtonDeleteMeasurement=0x7f060000;
        public static final int InstrumentNotFoundView=0x7f060001;
        public static final int LinearLayout1=0x7f060002;
        public static final int LinearLayout2=0x7f060003;
        public static final int LinearMeasurementView=0x7f060004;
        public static final int LinearMetadataView=0x7f060005;
        public static final int MeasurementBottomView=0x7f060006;
        public static final int MeasurementConnectionStatusRow=0x7f060007;
        public static final int MeasurementScroll=0x7f060008;
        public static final int MeasurementTopRow=0x7f060009;
        public static final int MeasurementViewHorizontalscroll=0x7f06000a;
        public static final int RelativeLayout1=0x7f06000b;
        public static final int RelativeLayout2=0x7f06000c;
        public static final int RelativeLayout3=0x7f06000d;
        public static final int Savetitle=0x7f06000e;
        public static final int TableLayout1=0x7f06000f;
        public static final int TextView001=0x7f060010;
        public static final int TextView01=0x7f060011;
        public static final int TextView02=0x7f060012;
        public static final int UnitOrderList=0x7f060013;
        public static final int back=0x7f060014;
        public static final int backline=0x7f060015;
        public static final int backsideline=0x7f060016;
        public static final int buttonBack=0x7f060017;
        public static final int buttonCoPurge=0x7f060018;
        public static final int buttonDisplay=0x7f060019;
        public static final int buttonDone=0x7f06001a;
        public static final int buttonEdit=0x7f06001b;
        public static final int buttonEndMeasurement=0x7f06001c;
        public static final int buttonExport=0x7f06001d;
        public static final int buttonMenu=0x7f06001e;
        public static final int buttonPrint=0x7f06001f;
        public static final int buttonSort=0x7f060020;
        public static final int clickRemove=0x7f060021;
        public static final int click_remove=0x7f060022;
        public static final int drag_handle=0x7f060023;
        public static final int emptypoint=0x7f060024;
        public static final int fileList=0x7f060025;
        public static final int flingRemove=0x7f060026;
        public static final int fullpoint=0x7f060027;
        public static final int imageDevice=0x7f060028;
        public static final int imageView1=0x7f060029;
        public static final int imageView2=0x7f06002a;
        public static final int imageView3=0x7f06002b;
        public static final int inputCity=0x7f06002c;
        public static final int inputName=0x7f06002d;
        public static final int inputNotes=0x7f06002e;
        public static final int inputNumber=0x7f06002f;
        public static final int inputSiteNumber=0x7f060030;
        public static final int inputStreet=0x7f060031;
        public static final int inputZip=0x7f060032;
        public static final int labelName=0x7f060033;
        public static final int menu_settings=0x7f060034;
        public static final int oldMeasurementScrollView=0x7f060035;
        public static final int oldMetadataScrollView=0x7f060036;
        public static final int oldmeasurementBottomView=0x7f060037;
        public static final int onDown=0x7f060038;
        public static final int onLongPress=0x7f060039;
        public static final int onMove=0x7f06003a;
        public static final int outputConnectedTo=0x7f06003b;
        public static final int outputSaveDevice=0x7f06003c;
        public static final int outputSaveSerialnumber=0x7f06003d;
        public static final int outputSerialnumber=0x7f06003e;
        public static final int positionLayout=0x7f06003f;
        public static final int printLine=0x7f060040;
        public static final int progressBar1=0x7f060041;
        public static final int progressConnecting=0x7f060042;
        public static final int scrollView1=0x7f060043;
        public static final int text=0x7f060044;
        public static final int textDate=0x7f060045;
        public static final int textId=0x7f060046;
        public static final int textName=0x7f060047;
        public static final int textView1=0x7f060048;
        public static final int textView2=0x7f060049;
        public static final int textView3=0x7f06004a;
        public static final int textView4=0x7f06004b;
        public static final int textView5=0x7f06004c;
        public static final int textView6=0x7f06004d;
    }
    public static final class layout {
        public static final int display=0x7f070000;
        public static final int edit=0x7f070001;
        public static final int list_item_checkable=0x7f070002;
        public static final int measurement=0x7f070003;
        public static final int oldmeasurement=0x7f070004;
        public static final int oldmeasurements=0x7f070005;
        public static final int save=0x7f070006;
        public static final int valuedisplay=0x7f070007;
    }
    public static final class menu {
        public static final int activity_display=0x7f080000;
        public static final int activity_instrumentnotfound=0x7f080001;
    }
    public static final class string {
        public static final int Back=0x7f090000;
        public static final int Connected=0x7f090001;
        public static final int Connecting=0x7f090002;
        public static final int CustomerSelection=0x7f090003;
        public static final int DAS=0x7f090004;
        public static final int DeleteMeasurement=0x7f090005;
        public static final int Disconnected=0x7f090006;
        public static final int Display=0x7f090007;
        public static final int ExcelOrPdf=0x7f090008;
        public static final int FileSaved=0x7f090009;
        public static final int Measurements=0x7f09000a;
        public static final int MeasuringSite=0x7f09000b;
        public static final int Menu=0x7f09000c;
        public static final int OnlineView=0x7f09000d;
        public static final int Sort=0x7f09000e;
        public static final int Value00=0x7f09000f;
        public static final int Value01=0x7f090010;
        public static final int Value02=0x7f090011;
        public static final int Value03=0x7f090012;
        public static final int Value04=0x7f090013;
        public static final int Value05=0x7f090014;
        public static final int Value06=0x7f090015;
        public static final int Value07=0x7f090016;
        public static final int Value08=0x7f090017;
        public static final int Value09=0x7f090018;
        public static final int Value0A=0x7f090019;
        public static final int Value0B=0x7f09001a;
        public static final int Value0C=0x7f09001b;
        public static final int Value0D=0x7f09001c;
        public static final int Value0E=0x7f09001d;
        public static final int Value0F=0x7f09001e;
        public static final int Value10=0x7f09001f;
        public static final int Value11=0x7f090020;
        public static final int Value12=0x7f090021;
        public static final int Value21=0x7f090022;
        public static final int Value27=0x7f090023;
        public static final int Value28=0x7f090024;
        public static final int Value29=0x7f090025;
        public static final int Value2A=0x7f090026;
        public static final int Value2E=0x7f090027;
        public static final int Value2F=0x7f090028;
        public static final int Value30=0x7f090029;
        public static final int Value3D=0x7f09002a;
        public static final int Value4C=0x7f09002b;
        public static final int Value4D=0x7f09002c;
        public static final int Value4E=0x7f09002d;
        public static final int Value55=0x7f09002e;
        public static final int ValueFF=0x7f09002f;
        public static final int ValuesIni=0x7f090030;
        public static final int app_name=0x7f090031;
        public static final int back=0x7f090032;
        public static final int cancel=0x7f090033;
        public static final int choose_sendto_app=0x7f090034;
        public static final int city=0x7f090035;
        public static final int connecttophone=0x7f090036;
        public static final int csv=0x7f090037;
        public static final int done=0x7f090038;
        public static final int edit=0x7f090039;
        public static final int enablewifioninstrument=0x7f09003a;
        public static final int export=0x7f09003b;
        public static final int finishedmanual=0x7f09003c;
        public static final int from=0x7f09003d;
        public static final int instrumentwifimanual=0x7f09003e;
        public static final int loaddata=0x7f09003f;
        public static final int logosaying=0x7f090040;
        public static final int measure=0x7f090041;
        public static final int menu_settings=0x7f090042;
        public static final int name=0x7f090043;
        public static final int no=0x7f090044;
        public static final int noDevice=0x7f090045;
        public static final int notes=0x7f090046;
        public static final int number=0x7f090047;
        public static final int pdf=0x7f090048;
        public static final int pointmeasurement=0x7f090049;
        public static final int printing=0x7f09004a;
        public static final int ready=0x7f09004b;
        public static final int retry=0x7f09004c;
        public static final int save=0x7f09004d;
        public static final int sendto=0x7f09004e;
        public static final int show=0x7f09004f;
        public static final int showorsend=0x7f090050;
        public static final int siteNumber=0x7f090051;
        public static final int stopmeasurement=0x7f090052;
        public static final int street=0x7f090053;
        public static final int surequestion=0x7f090054;
        public static final int title_activity_display=0x7f090055;
        public static final int title_activity_edit=0x7f090056;
        public static final int title_activity_instrumentnotfound=0x7f090057;
        public static final int title_activity_measurements=0x7f090058;
        public static final int title_activity_save=0x7f090059;
        public static final int waitforwifi=0x7f09005a;
        public static final int wlanphonemanual=0x7f09005b;
        public static final int yes=0x7f09005c;
        public static final int zip=0x7f09005d;
    }
    public static final class style {
        public static final int SpecialTheme=0x7f0a0000;
    }
    public static final class styleable {
        public static final int[] DragSortListView = {
			0x7f020000, 0x7f020001, 0x7f020002, 0x7f020003,
			0x7f020004, 0x7f020005, 0x7f020006, 0x7f020007,
			0x7f020008, 0x7f020009, 0x7f02000a, 0x7f02000b,
			0x7f02000c, 0x7f02000d, 0x7f02000e, 0x7f02000f,
			0x7f020010, 0x7f020011
		};
        public static final int DragSortListView_click_remove_id = 0;
        public static final int DragSortListView_collapsed_height = 1;
        public static final int DragSortListView_drag_enabled = 2;
        public static final int DragSortListView_drag_handle_id = 3;
        public static final int DragSortListView_drag_scroll_start = 4;
        public static final int DragSortListView_drag_start_mode = 5;
        public static final int DragSortListView_drop_animation_duration = 6;
        public static final int DragSortListView_fling_handle_id = 7;
        public static final int DragSortListView_float_alpha = 8;
        public static final int DragSortListView_float_background_color = 9;
        public static final int DragSortListView_max_drag_scroll_speed = 10;
        public static final int DragSortListView_remove_animation_duration = 11;
        public static final int DragSortListView_remove_enabled = 12;
        public static final int DragSortListView_remove_mode = 13;
        public static final int DragSortListView_slide_shuffle_speed = 14;
        public static final int DragSortListView_sort_enabled = 15;
        public static final int DragSortListView_track_drag_sort = 16;
        public static final int DragSortListView_use_default_controller = 17;
    }
}
