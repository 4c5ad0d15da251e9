package com.belnotro.factory;

/**
 * Resource identifiers for the application.
 */
public final class R {
    private R() {
    }

    public static final class attr {
        public static final int hintText = 2130772447;

        private attr() {
        }
    }

    public static final class color {
        public static final int black = 2131034145;
        public static final int blue = 2131034146;
        public static final int colorPrimary = 2131034160;
        public static final int gray = 2131034218;
        public static final int gray_ = 2131034219;
        public static final int green = 2131034220;
        public static final int ic_launcher_background = 2131034223;
        public static final int orange = 2131034699;
        public static final int privacy = 2131034708;
        public static final int purple_200 = 2131034709;
        public static final int purple_500 = 2131034710;
        public static final int purple_700 = 2131034711;
        public static final int red = 2131034713;
        public static final int teal_200 = 2131034726;
        public static final int teal_700 = 2131034727;
        public static final int white = 2131034733;

        private color() {
        }
    }

    public static final class drawable {
        public static final int add_distribute = 2131165270;
        public static final int add_gift = 2131165271;
        public static final int add_leave_calender = 2131165272;
        public static final int arrow = 2131165273;
        public static final int attendance = 2131165274;
        public static final int bg = 2131165277;
        public static final int btn = 2131165278;
        public static final int call = 2131165287;
        public static final int centre = 2131165288;
        public static final int circle = 2131165289;
        public static final int date_icon = 2131165309;
        public static final int dealer_code = 2131165310;
        public static final int dealer_icon = 2131165311;
        public static final int delete = 2131165312;
        public static final int district = 2131165318;
        public static final int down_arrow = 2131165319;
        public static final int edittext_shape = 2131165320;
        public static final int gifts = 2131165321;
        public static final int gst = 2131165324;
        public static final int ic_baseline_arrow_back = 2131165325;
        public static final int ic_launcher_background = 2131165328;
        public static final int ic_launcher_foreground = 2131165329;
        public static final int ic_outline_add_24 = 2131165337;
        public static final int ic_outline_edit_24 = 2131165338;
        public static final int image = 2131165339;
        public static final int left_icon = 2131165340;
        public static final int loading_animated = 2131165341;
        public static final int loading_static = 2131165342;
        public static final int location_icon = 2131165343;
        public static final int login_page_logo = 2131165344;
        public static final int logout = 2131165345;
        public static final int my_profile = 2131165374;
        public static final int order = 2131165388;
        public static final int order_icon = 2131165389;
        public static final int order_status_gray = 2131165390;
        public static final int order_status_green = 2131165391;
        public static final int order_status_orange = 2131165392;
        public static final int order_status_red = 2131165393;
        public static final int otp_icon = 2131165394;
        public static final int payment = 2131165395;
        public static final int plant_icon = 2131165396;
        public static final int popupbackground = 2131165397;
        public static final int profile_icon = 2131165398;
        public static final int remarks_icon = 2131165399;
        public static final int right_icon = 2131165400;
        public static final int rupee_icon = 2131165401;
        public static final int search = 2131165402;
        public static final int sort = 2131165403;
        public static final int staff = 2131165404;
        public static final int transport = 2131165409;
        public static final int view_distribute = 2131165410;
        public static final int view_item = 2131165411;

        private drawable() {
        }
    }

    public static final class font {
        public static final int roboto_bold = 2131230720;
        public static final int roboto_light = 2131230721;
        public static final int roboto_regular = 2131230722;

        private font() {
        }
    }

    public static final class id {
        public static final int action_ascending = 2131296307;
        public static final int action_descending = 2131296317;
        public static final int action_high_low = 2131296319;
        public static final int action_low_high = 2131296321;
        public static final int addDistribute = 2131296331;
        public static final int addGift = 2131296332;
        public static final int addImage = 2131296333;
        public static final int addPayment = 2131296334;
        public static final int addStaff = 2131296335;
        public static final int addTransport = 2131296336;
        public static final int attendanceRecycleView = 2131296351;
        public static final int autoComplete = 2131296353;
        public static final int bankSpinner = 2131296356;
        public static final int checkAttendance = 2131296381;
        public static final int checkBoxExFacory = 2131296382;
        public static final int checkBoxGST = 2131296383;
        public static final int dateLayout = 2131296415;
        public static final int dealerSpinner = 2131296417;
        public static final int deleteDistribute = 2131296422;
        public static final int deleteLayout = 2131296423;
        public static final int deletePayment = 2131296424;
        public static final int dispatchedDetails = 2131296440;
        public static final int distributeRecycleView = 2131296441;
        public static final int distributeToolbarTitle = 2131296442;
        public static final int editTextfive = 2131296458;
        public static final int editTextfour = 2131296459;
        public static final int editTextone = 2131296460;
        public static final int editTextsix = 2131296461;
        public static final int editTextthree = 2131296462;
        public static final int editTexttwo = 2131296463;
        public static final int edtAmount = 2131296467;
        public static final int edtBillNo = 2131296468;
        public static final int edtChequeNo = 2131296469;
        public static final int edtCode = 2131296470;
        public static final int edtDriverName = 2131296471;
        public static final int edtDriverNumber = 2131296472;
        public static final int edtFromBank = 2131296473;
        public static final int edtMinQuantity = 2131296474;
        public static final int edtMobile = 2131296475;
        public static final int edtName = 2131296476;
        public static final int edtPhoneNumber = 2131296477;
        public static final int edtPosition = 2131296478;
        public static final int edtProductRate = 2131296479;
        public static final int edtQuantity = 2131296480;
        public static final int edtQuantityStock = 2131296481;
        public static final int edtRemarks = 2131296482;
        public static final int edtStaffName = 2131296483;
        public static final int edtStock = 2131296484;
        public static final int edtTruckNo = 2131296485;
        public static final int factorySpinner = 2131296494;
        public static final int giftRecycleView = 2131296514;
        public static final int giftSpinner = 2131296515;
        public static final int giftToolbarTitle = 2131296516;
        public static final int gstLayout = 2131296524;
        public static final int gstNoLayout = 2131296525;
        public static final int homeIconList = 2131296531;
        public static final int imgBack = 2131296541;
        public static final int imgDate = 2131296542;
        public static final int imgDelete = 2131296543;
        public static final int imgDistributeAdd = 2131296544;
        public static final int imgDistributeView = 2131296545;
        public static final int imgEdit = 2131296546;
        public static final int imgFilter = 2131296547;
        public static final int imgGallery = 2131296548;
        public static final int imgGiftAdd = 2131296549;
        public static final int imgLeftIcon = 2131296550;
        public static final int imgLogout = 2131296551;
        public static final int imgMyProfile = 2131296552;
        public static final int imgProfile = 2131296553;
        public static final int imgRightIcon = 2131296554;
        public static final int imgSearch = 2131296555;
        public static final int imgSort = 2131296556;
        public static final int imgView = 2131296557;
        public static final int imgViewitem = 2131296558;
        public static final int lin = 2131296574;
        public static final int listItems = 2131296578;
        public static final int logo = 2131296581;
        public static final int menu = 2131296605;
        public static final int noDataLayout = 2131296650;
        public static final int orderList = 2131296662;
        public static final int orderRecycleView = 2131296663;
        public static final int orderSpinner = 2131296664;
        public static final int paymentRecycleView = 2131296677;
        public static final int paymentToolbarTitle = 2131296678;
        public static final int paymentTypeSpinner = 2131296679;
        public static final int plus = 2131296683;
        public static final int productList = 2131296686;
        public static final int quantityLayout = 2131296689;
        public static final int relLogin = 2131296693;
        public static final int relRegister = 2131296694;
        public static final int relVerify = 2131296695;
        public static final int saveAttendance = 2131296703;
        public static final int search = 2131296714;
        public static final int searchView = 2131296715;
        public static final int spinnerLayout = 2131296746;
        public static final int staffRecycleView = 2131296756;
        public static final int staffStatusSpinner = 2131296757;
        public static final int staffToolbarTitle = 2131296758;
        public static final int statusCard = 2131296766;
        public static final int statusLayout = 2131296767;
        public static final int statusRelativeLayout = 2131296768;
        public static final int statusSpinner = 2131296769;
        public static final int titelBar = 2131296810;
        public static final int toolbar_title = 2131296815;
        public static final int transportRecycleView = 2131296826;
        public static final int transportSpinner = 2131296827;
        public static final int transportToolbarTitle = 2131296828;
        public static final int tvAddAttendance = 2131296830;
        public static final int tvAddStock = 2131296831;
        public static final int tvAddStockSubmit = 2131296832;
        public static final int tvAddTransport = 2131296833;
        public static final int tvAddTransportDialog = 2131296834;
        public static final int tvAttendanceName = 2131296835;
        public static final int tvBillNo = 2131296836;
        public static final int tvBlank = 2131296837;
        public static final int tvCenter = 2131296838;
        public static final int tvCurrentStatus = 2131296839;
        public static final int tvDate = 2131296840;
        public static final int tvDealer = 2131296841;
        public static final int tvDealerCode = 2131296842;
        public static final int tvDealerMob = 2131296843;
        public static final int tvDeliveryLocation = 2131296844;
        public static final int tvDistributeAdd = 2131296845;
        public static final int tvDistributeDate = 2131296846;
        public static final int tvDistributeDelete = 2131296847;
        public static final int tvDistributeGiftQuantity = 2131296848;
        public static final int tvDistributeName = 2131296849;
        public static final int tvDistrict = 2131296850;
        public static final int tvDriverName = 2131296851;
        public static final int tvDriverNumber = 2131296852;
        public static final int tvGST = 2131296853;
        public static final int tvGSTNo = 2131296854;
        public static final int tvGiftDelete = 2131296855;
        public static final int tvGiftName = 2131296856;
        public static final int tvGiftSave = 2131296857;
        public static final int tvMobile = 2131296858;
        public static final int tvNoOfBags = 2131296859;
        public static final int tvOrder = 2131296860;
        public static final int tvOrderColor = 2131296861;
        public static final int tvOrderDate = 2131296862;
        public static final int tvOrderName = 2131296863;
        public static final int tvOrderNo = 2131296864;
        public static final int tvOrderNumber = 2131296865;
        public static final int tvOrderPrice = 2131296866;
        public static final int tvOrderStatus = 2131296867;
        public static final int tvOrderUpdate = 2131296868;
        public static final int tvPaymentAdd = 2131296869;
        public static final int tvPaymentAmount = 2131296870;
        public static final int tvPaymentDate = 2131296871;
        public static final int tvPaymentDelete = 2131296872;
        public static final int tvPaymentMode = 2131296873;
        public static final int tvPaymentName = 2131296874;
        public static final int tvPlant = 2131296875;
        public static final int tvPrivacyPolicy = 2131296876;
        public static final int tvProductName = 2131296877;
        public static final int tvQuantity = 2131296878;
        public static final int tvRate = 2131296879;
        public static final int tvRegisterNow = 2131296880;
        public static final int tvRemarks = 2131296881;
        public static final int tvResend = 2131296882;
        public static final int tvSignIn = 2131296883;
        public static final int tvStaffAdd = 2131296884;
        public static final int tvStaffColor = 2131296885;
        public static final int tvStaffDelete = 2131296886;
        public static final int tvStaffName = 2131296887;
        public static final int tvStaffStatus = 2131296888;
        public static final int tvSubTotal = 2131296889;
        public static final int tvTitle = 2131296890;
        public static final int tvTotalAmount = 2131296891;
        public static final int tvTransportAdd = 2131296892;
        public static final int tvTransportAddMore = 2131296893;
        public static final int tvTransportDate = 2131296894;
        public static final int tvTransportDelete = 2131296895;
        public static final int tvTransportMobile = 2131296896;
        public static final int tvTransportName = 2131296897;
        public static final int tvTransportNumber = 2131296898;
        public static final int tvTruckNo = 2131296899;
        public static final int tvUpdate = 2131296900;
        public static final int tvUpdateProduct = 2131296901;
        public static final int tvUserName = 2131296902;
        public static final int tvVersion = 2131296903;
        public static final int tv_bgs = 2131296904;
        public static final int tv_date = 2131296905;
        public static final int tv_name = 2131296906;
        public static final int tv_plant = 2131296907;
        public static final int txt = 2131296908;
        public static final int txt_nm = 2131296909;
        public static final int viewLine = 2131296916;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_login = 2131492892;
        public static final int activity_main = 2131492893;
        public static final int activity_otp = 2131492894;
        public static final int activity_register = 2131492895;
        public static final int add_stock_dialog = 2131492896;
        public static final int add_transport_dialog = 2131492897;
        public static final int attendance_activity = 2131492898;
        public static final int attendance_adapter = 2131492899;
        public static final int custom_dialog_layout = 2131492901;
        public static final int distribute_activity = 2131492917;
        public static final int distribute_adapter = 2131492918;
        public static final int distribute_add = 2131492919;
        public static final int gift_activity = 2131492920;
        public static final int gift_list_activity = 2131492921;
        public static final int gifts_adapter = 2131492922;
        public static final int gifts_add = 2131492923;
        public static final int image_list = 2131492924;
        public static final int my_account_activity = 2131492973;
        public static final int my_profile = 2131492974;
        public static final int order_activity = 2131492981;
        public static final int order_adapter = 2131492982;
        public static final int order_details = 2131492983;
        public static final int payment_activity = 2131492984;
        public static final int payment_adapter = 2131492985;
        public static final int payment_add = 2131492986;
        public static final int product_adapter = 2131492987;
        public static final int rate_update_dialog = 2131492988;
        public static final int searchable_list_dialog = 2131492989;
        public static final int spinner_item = 2131492993;
        public static final int staff_activity = 2131492994;
        public static final int staff_adapter = 2131492995;
        public static final int staff_add = 2131492996;
        public static final int transport_activity = 2131493014;
        public static final int transport_adapter = 2131493015;
        public static final int transport_add = 2131493016;
        public static final int transport_order_list_adapter = 2131493017;

        private layout() {
        }
    }

    public static final class menu {
        public static final int filter_menu = 2131558400;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 2131623936;
        public static final int ic_launcher_foreground = 2131623937;
        public static final int ic_launcher_round = 2131623938;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int DeleteMsg = 2131755008;
        public static final int add = 2131755036;
        public static final int add_distribute = 2131755037;
        public static final int add_gift = 2131755038;
        public static final int add_more = 2131755039;
        public static final int add_order = 2131755040;
        public static final int add_payment = 2131755041;
        public static final int add_staff = 2131755042;
        public static final int add_stock = 2131755043;
        public static final int add_transport = 2131755044;
        public static final int already_have_a_account = 2131755045;
        public static final int amount = 2131755046;
        public static final int app_name = 2131755048;
        public static final int ascending = 2131755050;
        public static final int attendance = 2131755051;
        public static final int back_image = 2131755052;
        public static final int bill_no = 2131755053;
        public static final int cheque_no = 2131755059;
        public static final int code = 2131755062;
        public static final int com_google_firebase_crashlytics_mapping_file_id = 2131755063;
        public static final int current_status = 2131755082;
        public static final int dashboard = 2131755083;
        public static final int date = 2131755084;
        public static final int date_icon = 2131755085;
        public static final int dealer = 2131755086;
        public static final int dealer_code = 2131755087;
        public static final int dealer_icon = 2131755088;
        public static final int default_notification_channel_id = 2131755089;
        public static final int default_web_client_id = 2131755090;
        public static final int delete = 2131755091;
        public static final int delivery_location = 2131755092;
        public static final int descending = 2131755093;
        public static final int didn_t_receive_otp_code = 2131755094;
        public static final int distribute = 2131755095;
        public static final int don_t_have_an_account = 2131755096;
        public static final int driver_name = 2131755097;
        public static final int driver_number = 2131755098;
        public static final int employee_code = 2131755099;
        public static final int enter_otp_code_sent_to = 2131755100;
        public static final int from_bank = 2131755106;
        public static final int full_name = 2131755107;
        public static final int gcm_defaultSenderId = 2131755108;
        public static final int gifts = 2131755109;
        public static final int google_api_key = 2131755110;
        public static final int google_app_id = 2131755111;
        public static final int google_crash_reporting_api_key = 2131755112;
        public static final int google_storage_bucket = 2131755113;
        public static final int gst_28 = 2131755114;
        public static final int let_s_get_started = 2131755119;
        public static final int location_icon = 2131755120;
        public static final int login = 2131755121;
        public static final int logout = 2131755122;
        public static final int logoutMsg = 2131755123;
        public static final int min_quantity = 2131755159;
        public static final int my_profile = 2131755196;
        public static final int name = 2131755197;
        public static final int no = 2131755198;
        public static final int no_data_found = 2131755199;
        public static final int no_of_bags = 2131755200;
        public static final int order = 2131755201;
        public static final int order_details = 2131755202;
        public static final int order_icon = 2131755203;
        public static final int orders = 2131755204;
        public static final int otp_verification = 2131755205;
        public static final int payments = 2131755211;
        public static final int phone_number = 2131755212;
        public static final int plant = 2131755213;
        public static final int plant_icon = 2131755214;
        public static final int please_sign_in_to_continue = 2131755215;
        public static final int plus_icon = 2131755216;
        public static final int position = 2131755217;
        public static final int price_high_to_low = 2131755218;
        public static final int price_low_to_high = 2131755219;
        public static final int privacy_policy = 2131755220;
        public static final int product = 2131755221;
        public static final int project_id = 2131755222;
        public static final int quantity = 2131755223;
        public static final int rate = 2131755224;
        public static final int register = 2131755225;
        public static final int register_now = 2131755226;
        public static final int remark_icon = 2131755227;
        public static final int remarks = 2131755228;
        public static final int resend_code = 2131755229;
        public static final int save = 2131755230;
        public static final int search_icon = 2131755231;
        public static final int sign_in = 2131755233;
        public static final int sort_icon = 2131755234;
        public static final int staff = 2131755235;
        public static final int star = 2131755236;
        public static final int sub_total = 2131755238;
        public static final int submit = 2131755239;
        public static final int total_amount = 2131755240;
        public static final int transport = 2131755241;
        public static final int truck_number = 2131755242;
        public static final int update = 2131755243;
        public static final int update_distribute = 2131755244;
        public static final int update_gift = 2131755245;
        public static final int update_payment = 2131755246;
        public static final int update_staff = 2131755247;
        public static final int update_transport = 2131755248;
        public static final int verify_amp_proceed = 2131755249;
        public static final int welcome = 2131755250;
        public static final int yes = 2131755251;

        private string() {
        }
    }

    public static final class style {
        public static final int Button_Negative = 2131820813;
        public static final int Button_Neutral = 2131820814;
        public static final int Button_Positive = 2131820815;
        public static final int DatePickerTheme_ButtonBarNegativeButtonStyle = 2131820819;
        public static final int DatePickerTheme_ButtonBarPositiveButtonStyle = 2131820820;
        public static final int DialogTheme = 2131820821;
        public static final int MyDialogStyle = 2131820842;
        public static final int ShapeAppearance_App_SmallComponent = 2131820874;
        public static final int ThemeOverlay_App_ExposedDropdownMenu = 2131821158;
        public static final int Theme_MaharajaNavratnaFactory = 2131821084;
        public static final int Widget_App_ExposedDropdownMenu = 2131821259;

        private style() {
        }
    }

    public static final class styleable {
        public static final int SearchableSpinner_hintText = 0;
        public static final int[] SearchableSpinner = {2130772447};

        private styleable() {
        }
    }
}
