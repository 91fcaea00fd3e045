package org.dorlerio.buveyplayer;

/* AUTO-GENERATED FILE.  DO NOT MODIFY.
 *
 * This class was automatically generated
 * from the resource data.  It
 * should not be modified by hand.
 */

public final class R {
    public static final class anim {
        public static final int alpha_in=0x7f040000;
        public static final int alpha_out=0x7f040001;
        public static final int expandable_selector=0x7f040002;
        public static final int fade_in=0x7f040003;
        public static final int fade_out=0x7f040004;
        public static final int next=0x7f040005;
        public static final int pause=0x7f040006;
        public static final int play=0x7f040007;
        public static final int prev=0x7f040008;
        public static final int push_left_in=0x7f040009;
        public static final int push_left_out=0x7f04000a;
        public static final int push_right_in=0x7f04000b;
        public static final int push_right_out=0x7f04000c;
        public static final int random=0x7f04000d;
        public static final int repeat=0x7f04000e;
        public static final int search=0x7f04000f;
        public static final int seekbar=0x7f040010;
        public static final int sequence=0x7f040011;
        public static final int thumb=0x7f040012;
    }
    public static final class attr {
        public static final int text=0x7f010000;
        public static final int textColor=0x7f010001;
        public static final int textSize=0x7f010002;
    }
    public static final class drawable {
        public static final int album=0x7f020000;
        public static final int artist=0x7f020001;
        public static final int artwork=0x7f020002;
        public static final int background=0x7f020003;
        public static final int favorite=0x7f020004;
        public static final int ic_launcher=0x7f020005;
        public static final int logo=0x7f020006;
        public static final int md_random_down=0x7f020007;
        public static final int md_random_up=0x7f020008;
        public static final int md_repeat_down=0x7f020009;
        public static final int md_repeat_up=0x7f02000a;
        public static final int md_seq_down=0x7f02000b;
        public static final int md_seq_up=0x7f02000c;
        public static final int next_down=0x7f02000d;
        public static final int next_track=0x7f02000e;
        public static final int pause_down=0x7f02000f;
        public static final int pause_track=0x7f020010;
        public static final int play_down=0x7f020011;
        public static final int play_track=0x7f020012;
        public static final int previous_down=0x7f020013;
        public static final int previous_track=0x7f020014;
        public static final int sound=0x7f020015;
        public static final int thumb1=0x7f020016;
        public static final int thumb2=0x7f020017;
        public static final int title=0x7f020018;
    }
    public static final class id {
        public static final int all_time=0x7f060008;
        public static final int artist=0x7f060001;
        public static final int artist_search=0x7f06000c;
        public static final int artwork=0x7f060004;
        public static final int child=0x7f06000d;
        public static final int current_time=0x7f060007;
        public static final int favor_search=0x7f060013;
        public static final int favorite_list_title=0x7f060012;
        public static final int flipper=0x7f060002;
        public static final int group=0x7f06000e;
        public static final int group_sub=0x7f06000f;
        public static final int lyric=0x7f060005;
        public static final int mode=0x7f06000b;
        public static final int mp3_artist_album=0x7f060017;
        public static final int mp3_duration=0x7f060016;
        public static final int mp3_favorite_name=0x7f060011;
        public static final int mp3_title=0x7f060015;
        public static final int new_list=0x7f060010;
        public static final int next=0x7f060009;
        public static final int play_pause=0x7f060006;
        public static final int prev=0x7f06000a;
        public static final int seekbar=0x7f060003;
        public static final int title=0x7f060000;
        public static final int title_search=0x7f060014;
        public static final int versionNumber=0x7f060018;
    }
    public static final class layout {
        public static final int buveyplayer=0x7f030000;
        public static final int item_artist=0x7f030001;
        public static final int item_artist_child=0x7f030002;
        public static final int item_artist_group=0x7f030003;
        public static final int item_favorite=0x7f030004;
        public static final int item_favorite_content=0x7f030005;
        public static final int item_favorite_sub=0x7f030006;
        public static final int item_title=0x7f030007;
        public static final int item_title_content=0x7f030008;
        public static final int main_tabhost=0x7f030009;
        public static final int splashscreen=0x7f03000a;
        public static final int test_view=0x7f03000b;
    }
    public static final class string {
        public static final int about=0x7f050004;
        public static final int alert_clear=0x7f050034;
        public static final int alert_dialog=0x7f050018;
        public static final int alert_rescan=0x7f05001b;
        public static final int all_music=0x7f05001a;
        public static final int app_name=0x7f050000;
        public static final int artist_info=0x7f050023;
        public static final int big_font=0x7f050037;
        public static final int big_font2=0x7f050036;
        public static final int cancel=0x7f050007;
        public static final int choice=0x7f05001f;
        public static final int clear_favorite=0x7f050003;
        public static final int delete1=0x7f050028;
        public static final int delete2=0x7f050029;
        public static final int delete_message=0x7f050019;
        public static final int edit_box=0x7f050026;
        public static final int exit=0x7f050005;
        public static final int folder=0x7f050020;
        public static final int font_box=0x7f050035;
        public static final int id3_info=0x7f05002a;
        public static final int input_content=0x7f050032;
        public static final int input_empty=0x7f050031;
        public static final int input_range=0x7f050033;
        public static final int input_rename=0x7f050030;
        public static final int little_font=0x7f050039;
        public static final int little_font2=0x7f05003a;
        public static final int middle_font=0x7f050038;
        public static final int music_existed=0x7f050015;
        public static final int new_list=0x7f05002e;
        public static final int new_list_existed=0x7f05002f;
        public static final int no_change=0x7f05001c;
        public static final int no_history=0x7f050010;
        public static final int no_list=0x7f050017;
        public static final int no_lyric=0x7f050025;
        public static final int no_music=0x7f05000f;
        public static final int no_music_dialog=0x7f050011;
        public static final int no_music_favorite=0x7f050012;
        public static final int no_sdcard=0x7f05003b;
        public static final int ok=0x7f050006;
        public static final int play=0x7f050027;
        public static final int play_group=0x7f05002b;
        public static final int play_list_dialog=0x7f050013;
        public static final int rename=0x7f05002d;
        public static final int rescan=0x7f050021;
        public static final int scan_finish=0x7f05001d;
        public static final int scanning=0x7f05001e;
        public static final int search=0x7f05000c;
        public static final int search_key=0x7f05000e;
        public static final int search_size=0x7f05000d;
        public static final int searching_lyric=0x7f050024;
        public static final int section_existed=0x7f050016;
        public static final int send2list=0x7f05002c;
        public static final int send_success=0x7f050014;
        public static final int tab_album=0x7f05000a;
        public static final int tab_artist=0x7f050009;
        public static final int tab_favorite=0x7f05000b;
        public static final int tab_host=0x7f050002;
        public static final int tab_music=0x7f050008;
        public static final int title_info=0x7f050022;
        public static final int unknown=0x7f050001;
    }
    public static final class styleable {
        /** Attributes that can be used with a LyricView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #LyricView_text org.dorlerio.buveyplayer:text}</code></td><td></td></tr>
           <tr><td><code>{@link #LyricView_textColor org.dorlerio.buveyplayer:textColor}</code></td><td></td></tr>
           <tr><td><code>{@link #LyricView_textSize org.dorlerio.buveyplayer:textSize}</code></td><td></td></tr>
           </table>
           @see #LyricView_text
           @see #LyricView_textColor
           @see #LyricView_textSize
         */
        public static final int[] LyricView = {
            0x7f010000, 0x7f010001, 0x7f010002
        };
        /**
          <p>This symbol is the offset where the {@link org.dorlerio.buveyplayer.R.attr#text}
          attribute's value can be found in the {@link #LyricView} array.

          @attr name org.dorlerio.buveyplayer:text
        */
        public static final int LyricView_text = 0;
        /**
          <p>This symbol is the offset where the {@link org.dorlerio.buveyplayer.R.attr#textColor}
          attribute's value can be found in the {@link #LyricView} array.

          @attr name org.dorlerio.buveyplayer:textColor
        */
        public static final int LyricView_textColor = 1;
        /**
          <p>This symbol is the offset where the {@link org.dorlerio.buveyplayer.R.attr#textSize}
          attribute's value can be found in the {@link #LyricView} array.

          @attr name org.dorlerio.buveyplayer:textSize
        */
        public static final int LyricView_textSize = 2;
    };
}
