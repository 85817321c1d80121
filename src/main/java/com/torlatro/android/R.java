package com.torlatro.android;

public final class R {

    public static final class drawable {
        public static int ic_10sec_back = 2131230909;
        public static int ic_10sec_forward = 2131230910;
        public static int ic_add_playlist = 2131230911;
        public static int ic_arrow_left = 2131230912;
        public static int ic_arrow_up = 2131230913;
        public static int ic_clear_24 = 2131230920;
        public static int ic_close = 2131230921;
        public static int ic_exit_fullscreen = 2131230922;
        public static int ic_fullscreen = 2131230923;
        public static int ic_heart_filled = 2131230924;
        public static int ic_heart_unfilled = 2131230925;
        public static int ic_home = 2131230926;
        public static int ic_logout = 2131230927;
        public static int ic_next_video = 2131230928;
        public static int ic_play = 2131230929;
        public static int ic_play_playlist = 2131230930;
        public static int ic_playlist = 2131230931;
        public static int ic_prev_video = 2131230932;
        public static int ic_profile = 2131230933;
        public static int ic_quality = 2131230934;
        public static int ic_retry = 2131230935;
        public static int ic_search = 2131230936;
        public static int ic_searchbar = 2131230937;
        public static int ic_share = 2131230938;
        public static int ic_sound_off = 2131230939;
        public static int ic_sound_on = 2131230940;

        private drawable() {
        }
    }

    public static final class font {
        public static int azarnegar_bold = 2131296256;
        public static int azarnegar_light = 2131296257;
        public static int azarnegar_medium = 2131296258;
        public static int iran_yekan_bold = 2131296259;
        public static int iran_yekan_extra_bold = 2131296260;
        public static int iran_yekan_light = 2131296261;
        public static int iran_yekan_medium = 2131296262;
        public static int iran_yekan_regular = 2131296263;
        public static int iran_yekan_thin = 2131296264;

        private font() {
        }
    }

    public static final class mipmap {
        public static int banner_launcher = 2131623936;
        public static int ic_launcher = 2131623937;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int torlatro_login_logo = 2131755009;
        public static int menu_logo = 2131755010;

        private raw() {
        }
    }

    public static final class string {
        public static int about_singer_title = 2131820571;
        public static int add_to_playlist_label = 2131820572;
        public static int added_to_playlist = 2131820573;
        public static int app_name = 2131820575;
        public static int artist_playlist_label = 2131820576;
        public static int artists_label = 2131820577;
        public static int best_artists_label = 2131820578;
        public static int best_movivies_label = 2131820579;
        public static int category_artists_carousel_title = 2131820587;
        public static int category_playlist_carousel_title = 2131820588;
        public static int change_phone_number = 2131820589;
        public static int comment_hint_label = 2131820592;
        public static int comment_send_cta_label = 2131820593;
        public static int comments_label = 2131820594;
        public static int empty = 2131820617;
        public static int enter_otp = 2131820618;
        public static int enter_your_phone_number = 2131820619;
        public static int error_message = 2131820620;
        public static int error_occured = 2131820638;
        public static int first_comment_write = 2131820691;
        public static int follow_cta = 2131820692;
        public static int follow_label = 2131820693;
        public static int followed_label = 2131820694;
        public static int gcm_defaultSenderId = 2131820695;
        public static int google_api_key = 2131820696;
        public static int google_app_id = 2131820697;
        public static int google_crash_reporting_api_key = 2131820698;
        public static int google_storage_bucket = 2131820699;
        public static int torlatro_player_new_playlist_success = 2131820764;
        public static int more_videos_label = 2131820765;
        public static int my_artists_title = 2131820766;
        public static int my_category_title = 2131820767;
        public static int my_favorites_title = 2131820768;
        public static int my_playlist_title = 2131820769;
        public static int new_playlist_create_cta = 2131820771;
        public static int new_playlist_label = 2131820772;
        public static int not_found_search = 2131820773;
        public static int number_of_view_format = 2131820775;
        public static int number_video_duration_format = 2131820776;
        public static int or_label = 2131820777;
        public static int playlist_created = 2131820778;
        public static int playlists_label = 2131820779;
        public static int popular_playlists_label = 2131820780;
        public static int project_id = 2131820781;
        public static int remove = 2131820784;
        public static int removed_from_playlist = 2131820785;
        public static int request_otp_label = 2131820786;
        public static int scan_qr_code_label = 2131820787;
        public static int search_cta_label = 2131820788;
        public static int search_place_holder = 2131820790;
        public static int see_less_artist = 2131820791;
        public static int see_more = 2131820792;
        public static int see_more_artist = 2131820793;
        public static int select_quality_label = 2131820794;
        public static int similar_playlists_label_video = 2131820796;
        public static int similar_playlists_video = 2131820797;
        public static int submit_label = 2131820802;
        public static int videos_label = 2131820808;
        public static int watch_it_cta_label = 2131820809;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_Torlatro = 2131886386;

        private style() {
        }
    }

    private R() {
    }
}
