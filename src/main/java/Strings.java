/**
 * Gives each piece of text the game shows a fixed short index and keeps the matching strings in
 * one shared array. The static constants are numbered by a counter while the class initializes, in
 * the order they are declared, and the final count sizes the array. Constructing an instance fills
 * that array through buildStrings and stores it in the static field. After that, the static
 * getString looks up any text by its index. A Strings object must therefore be built before the
 * first lookup, and building another one replaces the table for every caller.
 */
public class Strings {
	/**
	 * Counter that numbers the constants below. Static initializers run top to bottom, so each
	 * nextIndex++ hands out the current value and then bumps it: ENGLISH gets 0, FRENCH 1, and so
	 * on. These constants are assigned at run time rather than being constant expressions, so they
	 * cannot serve as switch case labels. Moving, adding or removing a declaration renumbers
	 * everything after it.
	 */
	private static short nextIndex = 0;
	
	// languages
	public static final short ENGLISH = nextIndex++;
    public static final short FRENCH = nextIndex++;
    public static final short GERMAN = nextIndex++;
    public static final short SPANISH = nextIndex++;
    public static final short ITALIAN = nextIndex++;
	
	// buttons
	public static final short SPACE = nextIndex++;
	/**
	 * Button labels start right after the five language names, so SPACE is 5, OK is 6 and DELETE
	 * ends the group at 12.
	 */
	public static final short OK = nextIndex++;
    public static final short CONTINUE = nextIndex++;
	public static final short PAUSE = nextIndex++;
	public static final short BACK = nextIndex++;
    public static final short MAIN_MENU = nextIndex++;
	public static final short EXIT = nextIndex++;
	public static final short DELETE = nextIndex++;
    
	// first level menu
	public static final short RESUME_GAME = nextIndex++;
	public static final short NEW_GAME = nextIndex++;
	public static final short HIGH_SCORES = nextIndex++;
	public static final short OPTIONS = nextIndex++;
	public static final short HELP = nextIndex++;
	public static final short ABOUT = nextIndex++;
    
	// game mode
	public static final short GRAND_SLAM = nextIndex++;
	/**
	 * The game-mode group spans 19 (GRAND_SLAM) to 35 (DELETE_RANKING). SERVE_PRACTICE,
	 * RETURN_PRACTICE and RALLY_PRACTICE sit inside it at 28 to 30, even though buildStrings sets
	 * their text among the help messages.
	 */
	public static final short CHAMPIONSHIP = nextIndex++;
	public static final short OPEN_TOURNAMENT = nextIndex++;
	public static final short QUICK_MATCH = nextIndex++;
	public static final short FUN_MATCH = nextIndex++;
	public static final short PRACTICE_MATCH = nextIndex++;
	public static final short TARGET_TRAINING = nextIndex++;
	public static final short CLOCK_TRAINING = nextIndex++;
	public static final short SIMON_SAYS = nextIndex++;
	public static final short SERVE_PRACTICE = nextIndex++;
	public static final short RETURN_PRACTICE = nextIndex++;
	public static final short RALLY_PRACTICE = nextIndex++;
	public static final short SWITCH_SERVE = nextIndex++;
	public static final short VOLLEY = nextIndex++;
	public static final short RALLY = nextIndex++;
	public static final short VIEW_RANKING = nextIndex++;
	public static final short DELETE_RANKING = nextIndex++;

	// option menu
    public static final short CONFIRM_QUESTION = nextIndex++;
    /**
     * CONFIRM_QUESTION is 36, NO is 37 and YES is 38. Each OFF/ON pair after them follows the same
     * pattern (SOUND_OFF 39 and SOUND_ON 40, up to HELP_ON 44), so in all three pairs the ON index
     * is the OFF index plus one.
     */
    public static final short NO = nextIndex++;
	public static final short YES = nextIndex++;
	public static final short SOUND_OFF = nextIndex++;
	public static final short SOUND_ON = nextIndex++;
	public static final short VIBRATE_OFF = nextIndex++;
	public static final short VIBRATE_ON = nextIndex++;
	public static final short HELP_OFF = nextIndex++;
	public static final short HELP_ON = nextIndex++;

	// high scores
	public static final short HIGH_SCORE_LABEL = nextIndex++;
	/**
	 * HIGH_SCORE_LABEL, ENTER_NAME_PROMPT and CURSOR_KEYS_HINT take 45 to 47, and the warning
	 * group follows at 48 to 51.
	 */
	public static final short ENTER_NAME_PROMPT = nextIndex++;
	public static final short CURSOR_KEYS_HINT = nextIndex++;

	// warning messages
	public static final short WARNING = nextIndex++;
	public static final short CURRENT_GAME = nextIndex++;
	public static final short WILL_BE_DELETED = nextIndex++;
	public static final short CONTINUE_QUESTION = nextIndex++;

	// help menu
	public static final short RULES_HELP = nextIndex++;
	public static final short KEYS_HELP = nextIndex++;
	
	// messages
	public static final short PLEASE_WAIT = nextIndex++;
	public static final short SAVING_DATA = nextIndex++;
	
	// position, lock state, player names, countries and cities
	public static final short POSITION_LABEL = nextIndex++;
	/**
	 * POSITION_LABEL is 56, LOCK is 57 and UNLOCK is 58, directly ahead of the location block.
	 */
	public static final short LOCK = nextIndex++;
	public static final short UNLOCK = nextIndex++;
	/**
	 * The 44 location entries are consecutive, from LOCATION_1 at 59 to LOCATION_44 at 102.
	 * LOCATION_1 + k, for k from 0 to 43, therefore reaches LOCATION_(k+1), and a constant added
	 * or removed above shifts the whole block together.
	 */
	public static final short LOCATION_1 = nextIndex++;
	public static final short LOCATION_2 = nextIndex++;
	public static final short LOCATION_3 = nextIndex++;
	public static final short LOCATION_4 = nextIndex++;
	public static final short LOCATION_5 = nextIndex++;
	public static final short LOCATION_6 = nextIndex++;
	public static final short LOCATION_7 = nextIndex++;
	public static final short LOCATION_8 = nextIndex++;
	public static final short LOCATION_9 = nextIndex++;
	public static final short LOCATION_10 = nextIndex++;
	public static final short LOCATION_11 = nextIndex++;
	public static final short LOCATION_12 = nextIndex++;
	public static final short LOCATION_13 = nextIndex++;
	public static final short LOCATION_14 = nextIndex++;
	public static final short LOCATION_15 = nextIndex++;
	public static final short LOCATION_16 = nextIndex++;
	public static final short LOCATION_17 = nextIndex++;
	public static final short LOCATION_18 = nextIndex++;
	public static final short LOCATION_19 = nextIndex++;
	public static final short LOCATION_20 = nextIndex++;
	public static final short LOCATION_21 = nextIndex++;
	public static final short LOCATION_22 = nextIndex++;
	public static final short LOCATION_23 = nextIndex++;
	public static final short LOCATION_24 = nextIndex++;
	public static final short LOCATION_25 = nextIndex++;
	public static final short LOCATION_26 = nextIndex++;
	public static final short LOCATION_27 = nextIndex++;
	public static final short LOCATION_28 = nextIndex++;
	public static final short LOCATION_29 = nextIndex++;
	public static final short LOCATION_30 = nextIndex++;
	public static final short LOCATION_31 = nextIndex++;
	public static final short LOCATION_32 = nextIndex++;
	public static final short LOCATION_33 = nextIndex++;
	public static final short LOCATION_34 = nextIndex++;
	public static final short LOCATION_35 = nextIndex++;
	public static final short LOCATION_36 = nextIndex++;
	public static final short LOCATION_37 = nextIndex++;
	public static final short LOCATION_38 = nextIndex++;
	public static final short LOCATION_39 = nextIndex++;
	public static final short LOCATION_40 = nextIndex++;
	public static final short LOCATION_41 = nextIndex++;
	public static final short LOCATION_42 = nextIndex++;
	public static final short LOCATION_43 = nextIndex++;
	public static final short LOCATION_44 = nextIndex++;
	
	// court surface
	public static final short COURT_LABEL = nextIndex++;
	/**
	 * Surface names run from CLAY_COURT at 104 to ASPHALT_COURT at 107, directly after COURT_LABEL
	 * at 103.
	 */
	public static final short CLAY_COURT = nextIndex++;
	public static final short HARD_COURT = nextIndex++;
    public static final short GRASS_COURT = nextIndex++;
    public static final short ASPHALT_COURT = nextIndex++;
	
	// tournament round
	public static final short FIRST_ROUND = nextIndex++;
	/**
	 * Rounds are numbered from 108 (FIRST_ROUND) through 111 (FINAL), in playing order.
	 */
	public static final short QUARTER_FINAL = nextIndex++;
	public static final short SEMI_FINAL = nextIndex++;
	public static final short FINAL = nextIndex++;

	// match
	public static final short VERSUS = nextIndex++;
	public static final short PAIR_SEPARATOR = nextIndex++;
	/**
	 * ONE_ROUND, THREE_ROUND and FIVE_ROUND take 114, 115 and 116, right after VERSUS at 112 and
	 * PAIR_SEPARATOR at 113.
	 */
	public static final short ONE_ROUND = nextIndex++;
	public static final short THREE_ROUND = nextIndex++;
	public static final short FIVE_ROUND = nextIndex++;
	
	// help messages
	public static final short TARGET_HELP_TEXT = nextIndex++;
	/**
	 * The help texts occupy 117 (TARGET_HELP_TEXT) to 122 (CONTACT_INFO). Their strings are the
	 * long multi-line entries set near the end of buildStrings.
	 */
	public static final short GOAL_HELP_TEXT = nextIndex++;
	public static final short SIMON_HELP_TEXT = nextIndex++;
	public static final short MAIN_HELP_TEXT = nextIndex++;
	public static final short NAV_HELP_TEXT = nextIndex++;
	public static final short CONTACT_INFO = nextIndex++;
	
	// scores
	public static final short EMPTY_STRING = nextIndex++;
	/**
	 * ZERO_TEXT, FIFTEEN, THIRTY and FORTY are 124 to 127 in order, so the text for a point count
	 * n from 0 to 3 is at ZERO_TEXT + n. ADVANTAGE comes next at 128.
	 */
	public static final short ZERO_TEXT = nextIndex++;
	public static final short FIFTEEN = nextIndex++;
	public static final short THIRTY = nextIndex++;
	public static final short FORTY = nextIndex++;
	public static final short ADVANTAGE = nextIndex++;
	public static final short OUT = nextIndex++;
	public static final short ACE = nextIndex++;
	public static final short SERVICE_FAULT = nextIndex++;
	public static final short DOUBLE_FAULT = nextIndex++;
	public static final short LET = nextIndex++;
	public static final short DEUCE = nextIndex++;
	public static final short GAME_POINT = nextIndex++;
	public static final short SET_POINT = nextIndex++;
	public static final short MATCH_POINT = nextIndex++;
	public static final short TIEBREAK_7 = nextIndex++;
	public static final short MPH = nextIndex++;
	public static final short THOUSAND_MPH = nextIndex++;
	public static final short BALLS_LABEL = nextIndex++;
	public static final short SCORE_LABEL = nextIndex++;
	
	/**
	 * POINTS_100, POINTS_50 and POINTS_25 are 143, 144 and 145.
	 */
	public static final short POINTS_100 = nextIndex++;
	public static final short POINTS_50 = nextIndex++;
	public static final short POINTS_25 = nextIndex++;

	// victory and defeat messages
	public static final short YOU_WIN = nextIndex++;
	/**
	 * YOU_WIN, YOU_LOSE, WON_MATCH and WON_ROUND are 146 to 149.
	 */
	public static final short YOU_LOSE = nextIndex++;
	public static final short WON_MATCH = nextIndex++;
	public static final short WON_ROUND = nextIndex++;

	/**
	 * The final group runs from VICTORY at 150 to WORLD_RANKING at 162, the last constant. POWER,
	 * SPEED, SERVE_STAT and SKILL sit together at 157 to 160.
	 */
	public static final short VICTORY = nextIndex++;
	public static final short NEW_HIGH_SCORE = nextIndex++;
	public static final short HIGH_SCORE_PREFIX = nextIndex++;
	public static final short WASTED_TIME = nextIndex++;
	public static final short READY = nextIndex++;
	public static final short START = nextIndex++;
	public static final short SWITCH_SERVE_LABEL = nextIndex++;
    public static final short POWER = nextIndex++;
    public static final short SPEED = nextIndex++;
    public static final short SERVE_STAT = nextIndex++;
    public static final short SKILL = nextIndex++;
    public static final short CONGRATULATIONS = nextIndex++;
    public static final short WORLD_RANKING = nextIndex++;

	/**
	 * Read after the last nextIndex++, so it equals the number of constants declared above: 163
	 * here, one past WORLD_RANKING at 162. It sizes the table, making 0 to 162 the valid indices.
	 * A constant declared below this line would get 163 or more, which is outside the table, so
	 * buildStrings could not store its text.
	 */
	private static final short STRING_COUNT = nextIndex;
	/**
	 * Shared table that the constructor fills. It stays null until a Strings object is created,
	 * and getString reads its length without a null check, so a lookup before that point throws
	 * NullPointerException.
	 */
	private static String[] strings = null;

	/**
	 * Builds the whole table at once and publishes it through the static field, so getString needs
	 * no instance afterwards. Each new instance rebuilds the array and replaces the one every
	 * caller sees.
	 */
	Strings(String languageCode, String countryCode, String profileCode) {
    	strings = buildStrings(profileCode);
	}
	
	/**
	 * Allocates one slot per constant and fills each through its named index, so the assignments
	 * below need not follow declaration order. A slot left unassigned would keep null, and
	 * getString would return null for it, the same result as for an out-of-range index.
	 */
	private String[] buildStrings(String countryCode) {
		String[] s = new String[STRING_COUNT];
		// The language names fill slots 0 to 4, written here in a different order from their
		// declarations. Each goes through its own constant, so the order does not matter.
		s[ENGLISH] = "\u0045\u006e\u0067\u006c\u0069\u0073\u0068";
		
        s[GERMAN] = "\u0044\u0065\u0075\u0074\u0073\u0063\u0068";
        s[ITALIAN] = "\u0049\u0074\u0061\u006c\u0069\u0061\u006e\u006f";
        s[SPANISH] = "Espa\u00f1ol";
        s[FRENCH] = "Fran\u00e7ais";

        // SPACE holds a single blank character rather than a translated word.
        s[SPACE] = " ";
        s[OK] = "\u786e\u5b9a";
        s[CONTINUE] = "\u7ee7\u7eed";
        s[PAUSE] = "\u6682\u505c";
        s[BACK] = "\u8fd4\u56de";
        s[MAIN_MENU] = "\u4e3b\u83dc\u5355";
        s[EXIT] = "\u9000\u51fa";
        s[DELETE] = "\u5220\u9664";

        s[RESUME_GAME] = "\u7ee7\u7eed\u6e38\u620f";
        s[NEW_GAME] = "\u65b0\u6e38\u620f";
        s[HELP] = "\u5e2e\u52a9";
        s[OPTIONS] = "\u9009\u9879";
        s[HIGH_SCORES] = "\u9ad8\u5206\u699c";
        s[ABOUT] = "\u5173\u4e8e";

        s[GRAND_SLAM] = "\u5927\u6ee1\u8d2f\u8d5b\u4e8b";
        s[CHAMPIONSHIP] = "\u9526\u6807\u8d5b";
        s[OPEN_TOURNAMENT] = "\u516c\u5f00\u8d5b";
        s[QUICK_MATCH] = "\u5feb\u901f\u6bd4\u8d5b";
        s[FUN_MATCH] = "\u8ff7\u4f60\u6bd4\u8d5b";
        s[PRACTICE_MATCH] = "\u7ec3\u4e60\u8d5b";
        s[TARGET_TRAINING] = "\u76ee\u6807\u8bad\u7ec3";
        s[CLOCK_TRAINING] = "\u9488\u5bf9\u65f6\u949f\u8bad\u7ec3";
        s[SIMON_SAYS] = "\u897f\u8499\u8bf4";
        s[SWITCH_SERVE] = "\u6362\u53d1\u7403";
        s[VOLLEY] = "\u56de\u51fb\u7403";
        s[RALLY] = "\u8fde\u7eed\u5bf9\u6253";
        s[VIEW_RANKING] = "\u67e5\u770b\u6392\u540d";
        s[DELETE_RANKING] = "\u5220\u9664\u6392\u540d";

        s[CONFIRM_QUESTION] = "\u4f60\u786e\u5b9a\u5417\u003f";
        s[NO] = "\u5426";
        s[YES] = "\u662f";
        s[SOUND_OFF] = "\u97f3\u6548\u003a \u5173";
        s[SOUND_ON] = "\u97f3\u6548\u003a \u5f00";
        s[VIBRATE_OFF] = "\u632f\u52a8\u003a \u5173";
        s[VIBRATE_ON] = "\u632f\u52a8\u003a \u5f00";
        s[HELP_OFF] = "\u5e2e\u52a9\u003a \u5173";
        s[HELP_ON] = "\u5e2e\u52a9\u003a \u5f00";

        s[HIGH_SCORE_LABEL] = "\u9ad8 \u5206";
        s[ENTER_NAME_PROMPT] = "\u8bf7\u8f93\u5165\u4f60\u7684\u540d\u5b57";
        s[CURSOR_KEYS_HINT] = "\u4f7f\u7528\u5149\u6807\u952e";

        s[WARNING] = "\u8b66\u544a";
        s[CURRENT_GAME] = "\u5f53\u524d\u6e38\u620f";
        s[WILL_BE_DELETED] = "\u5c06\u88ab\u5220\u9664\u002e";
        s[CONTINUE_QUESTION] = "\u7ee7\u7eed\u003f";

        s[RULES_HELP] = "\u73a9\u6cd5\u8bf4\u660e";
        s[KEYS_HELP] = "\u6309\u952e\u8bf4\u660e";

        s[PLEASE_WAIT] = "\u8bf7\u7a0d\u7b49";
        s[SAVING_DATA] = "\u6570\u636e\u5b58\u50a8\u4e2d\u002e\u002e\u002e";
        s[POSITION_LABEL] = "\u4f4d\u7f6e\u003a";

        s[LOCK] = "\u9501";
        s[UNLOCK] = "\u89e3\u9501";

        s[LOCATION_1] = "\u65af\u5361\u798f";
        s[LOCATION_2] = "\u5361\u62c9\u8fea";
        s[LOCATION_3] = "\u6717\u5361\u65af";
        s[LOCATION_4] = "\u5361\u5c14\u8bfa";
        s[LOCATION_5] = "\u5b54\u7279\u91cc";
        s[LOCATION_6] = "\u8fbe\u74e6\u68ee";
        s[LOCATION_7] = "\u963f\u7f57\u7ea6";
        s[LOCATION_8] = "\u5f17\u96f7\u65af";
        s[LOCATION_9] = "\u65af\u6258\u52a0";
        s[LOCATION_10] = "\u745e\u767b\u65af";
        s[LOCATION_11] = "\u514b\u74e6\u65af";
        s[LOCATION_12] = "\u8303\u80e1\u5c14";
        s[LOCATION_13] = "\u5df4\u514b\u54c8";
        s[LOCATION_14] = "\u5965\u5fb7\u52a0";
        s[LOCATION_15] = "\u4f69\u7279\u5179";
        s[LOCATION_16] = "\u8bfa\u5a03\u5207";
        s[LOCATION_17] = "\u745e\u5178";
        s[LOCATION_18] = "\u6fb3\u5927\u5229\u4e9a";
        s[LOCATION_19] = "\u7f8e\u56fd";
        s[LOCATION_20] = "\u4fc4\u7f57\u65af";
        s[LOCATION_21] = "\u963f\u6839\u5ef7";
        s[LOCATION_22] = "\u82f1\u56fd";
        s[LOCATION_23] = "\u897f\u73ed\u7259";
        s[LOCATION_24] = "\u745e\u58eb";
        s[LOCATION_25] = "\u514b\u7f57\u5730\u4e9a";
        s[LOCATION_26] = "\u5fb7\u56fd";
        s[LOCATION_27] = "\u667a\u5229";
        s[LOCATION_28] = "\u6bd4\u5229\u65f6";
        s[LOCATION_29] = "\u767d\u4fc4\u7f57\u65af";
        s[LOCATION_30] = "\u4e39\u9ea6";
        s[LOCATION_31] = "\u65af\u6d1b\u4f10\u514b";
        s[LOCATION_32] = "\u6377\u514b";
        s[LOCATION_33] = "\u6fb3\u5927\u5229\u4e9a";
        s[LOCATION_34] = "\u6cd5\u56fd";
        s[LOCATION_35] = "\u82f1\u56fd";
        s[LOCATION_36] = "\u7f8e\u56fd";
        s[LOCATION_37] = "\u58a8\u5c14\u672c";
        s[LOCATION_38] = "\u5df4\u9ece";
        s[LOCATION_39] = "\u4f26\u6566";
        s[LOCATION_40] = "\u7ebd\u7ea6";
        s[LOCATION_41] = "\u58a8\u5c14\u672c";
        s[LOCATION_42] = "\u5df4\u9ece";
        s[LOCATION_43] = "\u4f26\u6566";
        s[LOCATION_44] = "\u7ebd\u7ea6";
        s[COURT_LABEL] = "\u573a\u5730\u003a";
        s[CLAY_COURT] = "\u6ce5\u571f";
        s[HARD_COURT] = "\u786c\u5730";
        s[GRASS_COURT] = "\u8349\u576a";
        s[ASPHALT_COURT] = "\u6ca5\u9752";

        s[FIRST_ROUND] = "\u7b2c\u4e00\u56de\u5408";
        s[QUARTER_FINAL] = "\u56db\u5206\u4e4b\u4e00\u51b3\u8d5b";
        s[SEMI_FINAL] = "\u534a\u51b3\u8d5b";
        s[FINAL] = "\u51b3\u8d5b";

        s[VERSUS] = "\u5bf9\u6297\u8d5b";
        s[PAIR_SEPARATOR] = "\u5bf9";
        s[ONE_ROUND] = "\u0031 \u56de\u5408";
        s[THREE_ROUND] = "\u0033 \u56de\u5408";
        s[FIVE_ROUND] = "\u0035 \u56de\u5408";

        s[TARGET_HELP_TEXT] = "\u56de\u51fb\u7403\u5230\u573a\u5730\u53cd\u9762\u7684\u76ee\u6807\u4e0a\u002e \u8d8a\u63a5\u8fd1\u4e2d\u95f4\uff0c\u4f60\u5c06\u83b7\u5f97\u66f4\u591a\u7684\u5206\u6570\u0021\n";
        s[GOAL_HELP_TEXT] = "\u5728\u6307\u5b9a\u7684\u65f6\u95f4\u91cc\u5c3d\u91cf\u56de\u51fb\u66f4\u591a\u7684\u7403\u002e \u56de\u51fb\u66f4\u591a\u7684\u7403\uff0c\u4f60\u5c06\u83b7\u5f97\u66f4\u591a\u7684\u5206\u6570\u0021\n";
        s[SIMON_HELP_TEXT] = "\u6309\u7167\u897f\u8499\u7684\u6307\u793a\u7528\u6307\u5b9a\u7684\u51fb\u7403\u56de\u51fb\u6bcf\u4e2a\u7403\u002e \u6b63\u786e\u7684\u56de\u51fb\u66f4\u591a\u7403\uff0c\u4f60\u5c06\u83b7\u5f97\u66f4\u591a\u7684\u5206\u6570\uff01\n";
        // These three mode constants get sentence-style text ending in a newline, like the help
        // texts around them, rather than the short labels set for the other modes.
        s[SERVE_PRACTICE] = "\u968f\u65f6\u7ec3\u4e60\u53d1\u7403\u002e\n";
        s[RETURN_PRACTICE] = "\u7ec3\u4e60\u56de\u7403\u5728\u53d1\u7403\u673a\u5668\u4e2d\u8df3\u51fa\u6765\u7684\u7403\u002e\n";
        s[RALLY_PRACTICE] = "\u7ec3\u4e60\u4f60\u7684\u8fde\u7eed\u5bf9\u6253\u002e\n";
        // Built from many literal pieces joined with +, which the compiler folds into one constant
        // string. A single newline ends a line, and a doubled newline leaves a blank line between
        // paragraphs.
        s[MAIN_HELP_TEXT] =
                "\u53d1\u7403 \u002d \u63094\u53f7\u952e\u5f00\u59cb\u53d1\u7403\u002e\n"
                        + "\u4eea\u8868\u663e\u793a\u53d1\u7403\u529b\u5ea6 \u002d \u4e3a\u4e86\u51fb\u7403\uff0c\u8bf7\u63094\u952e\u002e\n"
                        + "\u6307\u793a\u5668\u5230\u6700\u9ad8\u4f4d\u7f6e\u65f6\u7784\u51c6\u7403\u002e\n"
                        + "\u5728\u5bfc\u822a\u952e\u4e2d\u6309\u5de6\u65b9\u5411\u952e\u6216\u53f3\u65b9\u5411\u952e\uff0c\u5728\u5e95\u7ebf\u5de6\u53f3\u79fb\u52a8\u9009\u624b\u002e\n\n"
                        + "\u6307\u793a\u5668\u5efa\u8bae\u4f60\u6253\u51fa\u6700\u597d\u7684\u51fb\u7403\u002e\n"
                        + "\u0031\u952e\u6263\u7403,\u0034\u952e\u5e73\u7403,\u0037\u952e\u6311\u7403\u002e\n"
                        + "\u4f60\u7684\u9009\u624b\u5728\u6bd4\u8d5b\u4e2d\u7684\u79fb\u52a8\u662f\u81ea\u52a8\u7684\u002e\n\n"
                        + "\u5728\u5c0f\u578b\u6bd4\u8d5b\u6216\u5927\u6ee1\u8d2f\u8d5b\u4e2d\u4e00\u65e6\u83b7\u5f97\u5c5e\u6027\u5206\u6570\uff0c\u4f60\u53ef\u4ee5\u66f4\u65b0\u9009\u624b\u5c5e\u6027\u002e\n"
                        + "\u529b\u91cf \u003d \u66f4\u5feb\u5730\u51fb\u7403\u002e\n"
                        + "\u901f\u5ea6 \u003d \u5728\u573a\u5730\u5185\u5feb\u901f\u79fb\u52a8\u002e\n"
                        + "\u53d1\u7403 \u003d \u66f4\u5feb\u5730\u53d1\u7403\u002e\n"
                        + "\u6280\u80fd \u003d \u63a7\u5236\u7403\u6280\u80fd\u002e\n"
                        + "\u6e38\u620f\u9009\u9879\u4e2d\u5e2e\u52a9\u5f00\u5173\u53ef\u4ee5\u4f7f\u7528\u8865\u52a9\u56fe\u50cf\u63d0\u793a\u60a8\u51fb\u7403\n\n"
                        + "\u9ad8\u5206\u8f93\u5165\u59d3\u540d\u65f6\u7528\u65b9\u5411\u952e\u9009\u62e9\u5b57\u6bcd\u548c\u6570\u5b57\n\n"
                        + "\u6e38\u620f\u6a21\u5f0f:\n\n"
                        + "\u5927\u6ee1\u8d2f\u8d5b\u4e8b \u002d \u4e3a\u4e86\u63d0\u9ad8\u4f60\u7684\u4e16\u754c\u6392\u540d\u548c\u79ef\u5206\uff0c\u6309\u987a\u5e8f\u53c2\u52a0\u5168\u90e8\u56db\u4e2a\u9526\u6807\u8d5b\u002e\n\n"
                        + "\u9526\u6807\u8d5b \u002d \u53ef\u4ee5\u53c2\u52a0\u56db\u4e2a\u9526\u6807\u8d5b\u4e2d\u7684\u4efb\u610f\u4e00\u4e2a\u002e\n\n"
                        + "\u516c\u5f00\u8d5b \u002d \u53c2\u52a0\u5355\u573a\u6bd4\u8d5b\u8ddf\u4efb\u610f\u4e00\u4e2a\u5bf9\u624b\u6253\u6bd4\u8d5b\u002e\n\n"
                        + "\u5feb\u901f\u6bd4\u8d5b \u002d \u76f4\u63a5\u8fdb\u5165\u4e00\u76d8\u6e38\u620f\u002e\n\n"
                        + "\u8ff7\u4f60\u6bd4\u8d5b \u002d \u53c2\u52a0\u6709\u8da3\u7684\u6bd4\u8d5b\u83b7\u5f97\u5206\u6570\u002e\n\n"
                        + "\u7ec3\u4e60\u8d5b \u002d \u7ec3\u4e60\u7f51\u7403\u6280\u80fd\u002e\n";
        // Three lines, each ending in a newline, joined in the same way as the main help text
        // above.
        s[NAV_HELP_TEXT] = "\u5bfc\u822a\u952e \u003d \u53d1\u7403\u65f6\u79fb\u52a8\u9009\u624b\n"
                + "(\u7403\u5728\u98de\u884c\u7684\u65f6\u5019,\u5bfc\u822a\u952e\u4e5f\u53ef\u4ee5\u88ab\u4f7f\u7528\u3002)\n"
                + "\u5de6\u8f6f\u952e \u003d \u6682\u505c\n";
        s[CONTACT_INFO] = "\u5b9e\u611f\u7f51\u7403\n\n\u5ba2\u670d\u4fe1\u606f\n\n\u5ba2\u670d\u7535\u8bdd\uff1a55501234\n\u5ba2\u670d\u90ae\u7bb1\uff1ahelp@publisher.example\n\n";

        // score text
        s[EMPTY_STRING] = "";
        s[ZERO_TEXT] = "\u0030";
        s[FIFTEEN] = "\u0031\u0035";
        s[THIRTY] = "\u0033\u0030";
        s[FORTY] = "\u0034\u0030";
        s[ADVANTAGE] = "\u0041";
        s[OUT] = "\u51fa\u754c";
        s[ACE] = "\u0041\u0043\u0045\u7403";
        s[SERVICE_FAULT] = "\u53d1\u7403\u5931\u8bef";
        s[DOUBLE_FAULT] = "\u53cc\u8bef";
        s[LET] = "\u91cd\u53d1";
        s[DEUCE] = "\u5e73\u5206";
        s[GAME_POINT] = "\u5c40\u70b9";
        s[SET_POINT] = "\u76d8\u70b9";
        s[MATCH_POINT] = "\u8d5b\u70b9";
        s[TIEBREAK_7] = "\u62a2\u0037\u5c40";
        s[MPH] = "\u82f1\u91cc\u6bcf\u5c0f\u65f6";
        s[THOUSAND_MPH] = "\u5343\u82f1\u91cc\u6bcf\u5c0f\u65f6";
        s[BALLS_LABEL] = "\u7f51\u7403\u003a ";
        s[SCORE_LABEL] = "\u5f97\u5206\u003a ";

        s[POINTS_100] = "\u0031\u0030\u0030 \u5206";
        s[POINTS_50] = "\u0035\u0030 \u5206";
        s[POINTS_25] = "\u0032\u0035 \u5206";

        // victory and defeat messages
        s[YOU_WIN] = "\u4f60\u8d62\u4e86\u0021";
        s[YOU_LOSE] = "\u4f60\u8f93\u4e86\u0021";
        s[WON_MATCH] = "\u8d62\u5f97\u4e86\u6bd4\u8d5b";
        s[WON_ROUND] = "\u8d62\u5f97\u56de\u5408";

        s[VICTORY] = "\u80dc\u5229\u4e86\u0021";
        s[NEW_HIGH_SCORE] = "\u65b0\u9ad8\u5206";
        s[HIGH_SCORE_PREFIX] = "\u9ad8\u5206\u003a ";
        s[WASTED_TIME] = "\u6d6a\u8d39\u65f6\u95f4\u0021";

        s[READY] = "\u51c6\u5907";
        s[START] = "\u5f00\u59cb";
        s[SWITCH_SERVE_LABEL] = "\u6362\u53d1\u7403";
        s[POWER] = "\u529b\u91cf";
        s[SPEED] = "\u901f\u5ea6";
        s[SERVE_STAT] = "\u53d1\u7403";
        s[SKILL] = "\u6280\u80fd";
        s[CONGRATULATIONS] = "\u606d\u559c";
        s[WORLD_RANKING] = "\u4e16\u754c\u6392\u540d";
		return s;
	}

	/**
	 * Static lookup into the shared table. It is valid only after a constructor has run, because
	 * until then the table is null.
	 */
	public static String getString(int index) {
		// Returns null instead of throwing for any index outside 0 to strings.length - 1. For
		// example, getString(-1) and getString(163) both return null, while getString(5) returns
		// the SPACE entry.
		if (index < 0 || index >= strings.length)
			return null;
		// The caller receives the table's own element. String is immutable, so callers cannot
		// change the shared table through it.
		return strings[index];
	}

}
