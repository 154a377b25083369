package br.com.velbetec;

public final class R {
  private R() {}

  public static final class color {
    private color() {}

    public static int colorPrimary = 2131099731;
    public static int colorPrimaryDark = 2131099732;
    public static int iconBackground = 2131099865;
    public static int splashscreen_background = 2131100624;
  }

  public static final class drawable {
    private drawable() {}

    public static int assets_architectureandcityspeedmob = 2131230842;
    public static int assets_icon = 2131230843;
    public static int assets_logo = 2131230844;
    public static int assets_megaphone = 2131230845;
    public static int assets_permissionchameleon = 2131230846;
    public static int assets_permissionconcludedspeedmob = 2131230847;
    public static int assets_splash = 2131230848;
    public static int assets_welcomespeedmob = 2131230849;
    public static int ic_launcher_background = 2131231003;
    public static int node_modules_reactnativecalendars_src_calendar_img_next = 2131231080;
    public static int node_modules_reactnativecalendars_src_calendar_img_previous = 2131231081;
    public static int node_modules_reactnativecalendars_src_img_down = 2131231082;
    public static int node_modules_reactnativecalendars_src_img_up = 2131231083;
    public static int node_modules_reactnativeratings_dist_images_airbnbstar = 2131231084;
    public static int node_modules_reactnativeratings_dist_images_airbnbstarselected = 2131231085;
    public static int node_modules_reactnativeratings_dist_images_bell = 2131231086;
    public static int node_modules_reactnativeratings_dist_images_heart = 2131231087;
    public static int node_modules_reactnativeratings_dist_images_rocket = 2131231088;
    public static int node_modules_reactnativeratings_dist_images_star = 2131231089;
    public static int node_modules_reactnavigation_elements_src_assets_backicon = 2131231090;
    public static int node_modules_reactnavigation_elements_src_assets_backiconmask = 2131231091;
    public static int rn_edit_text_material = 2131231113;
    public static int splashscreen_logo = 2131231124;
    public static int src_assets_mappins_car = 2131231125;
    public static int src_assets_mappins_compass2 = 2131231126;
    public static int src_client_assets_images_banner = 2131231127;
    public static int src_client_assets_images_bid = 2131231128;
    public static int src_client_assets_images_card = 2131231129;
    public static int src_client_assets_images_congratulations = 2131231130;
    public static int src_client_assets_images_coupom = 2131231131;
    public static int src_client_assets_images_coupon = 2131231132;
    public static int src_client_assets_images_facebook = 2131231133;
    public static int src_client_assets_images_instagram = 2131231134;
    public static int src_client_assets_images_localization = 2131231135;
    public static int src_client_assets_images_money = 2131231136;
    public static int src_client_assets_images_perfildeusuario = 2131231137;
    public static int src_client_assets_images_pin3d = 2131231138;
    public static int src_client_assets_images_pinblue3d = 2131231139;
    public static int src_client_assets_images_pingreen3d = 2131231140;
    public static int src_client_assets_images_pix = 2131231141;
    public static int src_client_assets_images_preuser = 2131231142;
    public static int src_client_assets_images_rotas = 2131231143;
    public static int src_client_assets_images_sad = 2131231144;
    public static int src_client_assets_images_shopping = 2131231145;
    public static int src_client_assets_images_shoppinganddelivery = 2131231146;
    public static int src_client_assets_images_user = 2131231147;
    public static int src_client_assets_images_wallet = 2131231148;
    public static int src_client_assets_images_whatsapp = 2131231149;
    public static int src_driver_src_assets_images_card = 2131231150;
  }

  public static final class integer {
    private integer() {}

    public static int react_native_dev_server_port = 2131427398;
  }

  public static final class mipmap {
    private mipmap() {}

    public static int ic_launcher = 2131755009;
    public static int ic_launcher_foreground = 2131755010;
  }

  public static final class raw {
    private raw() {}

    public static int keep = 2131886081;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_antdesign = 2131886082;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_entypo = 2131886083;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_evilicons = 2131886084;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_feather = 2131886085;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome = 2131886086;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_brands = 2131886087;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_regular = 2131886088;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome5_solid = 2131886089;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_brands = 2131886090;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_regular = 2131886091;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontawesome6_solid = 2131886092;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_fontisto = 2131886093;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_foundation = 2131886094;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_ionicons = 2131886095;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialcommunityicons = 2131886096;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_materialicons = 2131886097;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_octicons = 2131886098;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_simplelineicons = 2131886099;
    public static int node_modules_expo_vectoricons_build_vendor_reactnativevectoricons_fonts_zocial = 2131886100;
    public static int node_modules_expogooglefonts_lato_lato_100thin = 2131886101;
    public static int node_modules_expogooglefonts_lato_lato_100thin_italic = 2131886102;
    public static int node_modules_expogooglefonts_lato_lato_300light = 2131886103;
    public static int node_modules_expogooglefonts_lato_lato_300light_italic = 2131886104;
    public static int node_modules_expogooglefonts_lato_lato_400regular = 2131886105;
    public static int node_modules_expogooglefonts_lato_lato_400regular_italic = 2131886106;
    public static int node_modules_expogooglefonts_lato_lato_700bold = 2131886107;
    public static int node_modules_expogooglefonts_lato_lato_700bold_italic = 2131886108;
    public static int node_modules_expogooglefonts_lato_lato_900black = 2131886109;
    public static int node_modules_expogooglefonts_lato_lato_900black_italic = 2131886110;
    public static int node_modules_expogooglefonts_mavenpro_mavenpro_400regular = 2131886111;
    public static int node_modules_expogooglefonts_mavenpro_mavenpro_500medium = 2131886112;
    public static int node_modules_expogooglefonts_mavenpro_mavenpro_600semibold = 2131886113;
    public static int node_modules_expogooglefonts_mavenpro_mavenpro_700bold = 2131886114;
    public static int node_modules_expogooglefonts_mavenpro_mavenpro_800extrabold = 2131886115;
    public static int node_modules_expogooglefonts_mavenpro_mavenpro_900black = 2131886116;
    public static int node_modules_expogooglefonts_roboto_roboto_100thin = 2131886117;
    public static int node_modules_expogooglefonts_roboto_roboto_100thin_italic = 2131886118;
    public static int node_modules_expogooglefonts_roboto_roboto_300light = 2131886119;
    public static int node_modules_expogooglefonts_roboto_roboto_300light_italic = 2131886120;
    public static int node_modules_expogooglefonts_roboto_roboto_400regular = 2131886121;
    public static int node_modules_expogooglefonts_roboto_roboto_400regular_italic = 2131886122;
    public static int node_modules_expogooglefonts_roboto_roboto_500medium = 2131886123;
    public static int node_modules_expogooglefonts_roboto_roboto_500medium_italic = 2131886124;
    public static int node_modules_expogooglefonts_roboto_roboto_700bold = 2131886125;
    public static int node_modules_expogooglefonts_roboto_roboto_700bold_italic = 2131886126;
    public static int node_modules_expogooglefonts_roboto_roboto_900black = 2131886127;
    public static int node_modules_expogooglefonts_roboto_roboto_900black_italic = 2131886128;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_200extralight = 2131886129;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_200extralight_italic = 2131886130;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_300light = 2131886131;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_300light_italic = 2131886132;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_400regular = 2131886133;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_400regular_italic = 2131886134;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_500medium = 2131886135;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_500medium_italic = 2131886136;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_600semibold = 2131886137;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_600semibold_italic = 2131886138;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_700bold = 2131886139;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_700bold_italic = 2131886140;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_800extrabold = 2131886141;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_800extrabold_italic = 2131886142;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_900black = 2131886143;
    public static int node_modules_expogooglefonts_sourcecodepro_sourcecodepro_900black_italic = 2131886144;
    public static int src_client_assets_songs_alertclientcanceltrip = 2131886145;
    public static int src_client_assets_songs_alertnewmessagechat = 2131886146;
    public static int src_client_assets_songs_assobio = 2131886147;
    public static int src_client_assets_songs_scheduledtrip = 2131886148;
    public static int src_client_assets_songs_statustrip = 2131886149;
    public static int src_driver_src_assets_songs_alertclientcanceltrip = 2131886150;
    public static int src_driver_src_assets_songs_alertnewmessagechat = 2131886151;
    public static int src_driver_src_assets_songs_assobio = 2131886152;
    public static int src_driver_src_assets_songs_scheduledtrip = 2131886153;
  }

  public static final class string {
    private string() {}

    public static int app_name = 2131951646;
    public static int expo_splash_screen_resize_mode = 2131951786;
    public static int expo_splash_screen_status_bar_translucent = 2131951787;
    public static int gcm_defaultSenderId = 2131951808;
    public static int google_api_key = 2131951812;
    public static int google_app_id = 2131951813;
    public static int google_crash_reporting_api_key = 2131951814;
    public static int google_storage_bucket = 2131951815;
    public static int project_id = 2131951944;
    public static int react_native_dev_server_ip = 2131951948;
  }

  public static final class style {
    private style() {}

    public static int AppTheme = 2132017165;
    public static int Theme_App_SplashScreen = 2132017736;
  }
}
