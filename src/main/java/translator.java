/**
 * Static helpers that convert chat text. toPH spells the Cyrillic letters its switch handles as
 * one to three Latin letters, and toUNI returns the text unchanged unless KIRILICA routes it to
 * toPH. toASCII runs the toUNI result through a code page chosen by LANG, and filter turns spaces
 * and some punctuation into underscores. All settings are public static fields read on every call,
 * so changing KIRILICA or LANG affects every later call in the process. Each method returns null
 * for null input.
 */
class translator {

    public static boolean NETSCAPE = false;
    /**
     * When true, toUNI and therefore toASCII return the Latin spelling from toPH instead of the
     * Cyrillic text.
     */
    public static boolean KIRILICA = false;
    /**
     * Only the values 0 and 8 trigger conversion; any other value makes toUNI return its input
     * unchanged.
     */
    public static int     LANG     = 0;

    /**
     * Builds the result by repeated string concatenation, one switch case per input character.
     * Characters without a case, including every non-Cyrillic one, are copied unchanged.
     */
    public static String toPH( String rus ) {
        if ( rus == null)
            return null;

        String ret = "";
        
        for (int i = 0; i < rus.length(); i++) {
            switch(rus.charAt(i)) {

                case 1040: // A
                   ret += "A";
                   break;

                case 1041: // B
                    ret += "B";
                    break;

                case 1042: // V
                    ret += "V";
                    break;

                case 1043: // G
                    ret += "G";
                    break;

                case 1044: // D
                    ret += "D";
                    break;

                case 1045: // E
                    ret += "E";
                    break;

                // Some letters expand to several Latin letters, so the output can be longer than
                // the input: 1046 followed by 'a' gives "ZHa".
                case 1046: // ZH
                    ret += "ZH";
                    break;

                case 1047: // Z
                    ret += "Z";
                    break;

                case 1048: // I
                    ret += "I";
                    break;

                // Both 1048 and 1049 give "I", so the spelling cannot be turned back into the
                // original text.
                case 1049: // I
                    ret += "I";
                    break;

                case 1050: // K
                    ret += "K";
                    break;

                case 1051: // L
                    ret += "L";
                    break;

                case 1052: // M
                    ret += "M";
                    break;

                case 1053: // N
                    ret += "N";
                    break;

                case 1054: // O
                    ret += "O";
                    break;

                case 1055: // P
                    ret += "P";
                    break;

                case 1056: // R
                    ret += "R";
                    break;

                case 1057: // S
                    ret += "S";
                    break;

                case 1058: // T
                    ret += "T";
                    break;

                case 1059: // U
                    ret += "U";
                    break;

                case 1060: // F
                    ret += "F";
                    break;

                case 1061: // H
                    ret += "H";
                    break;

                case 1062: // TS
                    ret += "TS";
                    break;

                case 1063: // CH
                    ret += "CH";
                    break;

                case 1064: // SH
                    ret += "SH";
                    break;

                case 1065: // SHT
                    ret += "SHT";
                    break;

                // 1066 is spelled "U", the same as 1059.
                case 1066: // U
                    ret += "U";
                    break;

                // This letter is dropped: it appends nothing, so the output is one character
                // shorter.
                case 1068:
                    ret += "";
                    break;

                // 1067 and 1069 have no case, so they fall to the default branch and pass through
                // as Cyrillic.
                case 1070: // IU
                    ret += "IU";
                    break;

                case 1071: // IA
                    ret += "IA";
                    break;

                // The lowercase cases mirror the uppercase ones, code points 1072 to 1103 against
                // 1040 to 1071, keeping the same letter case in the output.
                case 1072: // a
                    ret += "a";
                    break;

                case 1073: // b
                    ret += "b";
                    break;

                case 1074: // v
                    ret += "v";
                    break;

                case 1075: // g
                    ret += "g";
                    break;

                case 1076: // d
                    ret += "d";
                    break;

                case 1077: // e
                    ret += "e";
                    break;

                case 1078: // zh
                    ret += "zh";
                    break;

                case 1079: // z
                    ret += "z";
                    break;

                case 1080: // i
                    ret += "i";
                    break;

                case 1081: // i
                    ret += "i";
                    break;

                case 1082: // k
                    ret += "k";
                    break;

                case 1083: // l
                    ret += "l";
                    break;

                case 1084: // m
                    ret += "m";
                    break;

                case 1085: // n
                    ret += "n";
                    break;

                case 1086: // o
                    ret += "o";
                    break;

                case 1087: // p
                    ret += "p";
                    break;

                case 1088: // r
                    ret += "r";
                    break;

                case 1089: // s
                    ret += "s";
                    break;

                case 1090: // t
                    ret += "t";
                    break;

                case 1091: // u
                    ret += "u";
                    break;

                case 1092: // f
                    ret += "f";
                    break;

                // 1093 is spelled with a single "h", just as uppercase 1061 becomes "H".
                case 1093: // h
                    ret += "h";
                    break;

                case 1094: // ts
                    ret += "ts";
                    break;

                case 1095: // ch
                    ret += "ch";
                    break;

                case 1096: // sh
                    ret += "sh";
                    break;

                case 1097: // sht
                    ret += "sht";
                    break;

                // As in uppercase, 1098 is spelled "u", the same as 1091.
                case 1098: // u
                    ret += "u";
                    break;

                // Dropped like its uppercase partner 1068. 1099 and 1101 have no case and pass
                // through unchanged.
                case 1100:
                    ret += "";
                    break;

                case 1102: // iu
                    ret += "iu";
                    break;

                case 1103: // ia
                    ret += "ia";
                    break;

                // Digits, Latin letters, punctuation and all other code points are copied one for
                // one.
                default: // straight
                    ret += rus.charAt(i);
                    break;

            }
        }
        // Example: the code points 1052, 1080, 1088 give "Mir".
        return ret;
    }

    /**
     * First calls toUNI, so KIRILICA and LANG decide which text reaches the code-page step.
     */
    public static String toASCII( String rus ) {
        if ( rus == null)
            return null;

        String tempstr = toUNI( rus );
        String newstr = tempstr;
        // With LANG 0, tempstr is returned whether or not the Cp1251 call succeeds.
        if ( LANG == 0 ) {
            try {
                // converted value is not used; only an unsupported encoding changes the result
                new String ( tempstr.getBytes("Cp1251") );
            }
            catch ( Exception ex ) {
                return tempstr;
            }
        }
        // With LANG 8, the text is encoded as Cp866 bytes and decoded again with the platform's
        // default charset, so the result depends on that default.
        if ( LANG == 8 ) { // alternate win
            try {
                newstr = new String ( tempstr.getBytes("Cp866") );
            }
            catch ( Exception ex ) {
                return tempstr;
            }
        }
        // For any LANG other than 8 this is still the toUNI result.
        return newstr;
    }

    /**
     * The KIRILICA branch comes before the null check; toPH returns null for null input itself, so
     * the result is the same.
     */
    public static String toUNI( String rus ) {

	if ( KIRILICA ) 
	    return toPH( rus );

        if ( rus == null)
            return null;

        String ret = "";

	// Checked before the loop, so for other LANG values no per-character work is done.
	if ( LANG != 0 && LANG != 8 )
	    return rus;

        // Every case appends the character it matched, so for LANG 0 or 8 the result has the same
        // characters as the input, one for one.
        for (int i = 0; i < rus.length(); i++) {
            switch(rus.charAt(i)) {

                // The uppercase cases match the same characters that toPH handles from 1040,
                // except that 1068, the letter toPH drops, is listed here too.
                case 'А':
                    ret += 'А';
                    break;

                case 'Б':
                    ret += 'Б';
                    break;

                case 'В':
                    ret += 'В';
                    break;

                case 'Г':
                    ret += 'Г';
                    break;

                case 'Д':
                    ret += 'Д';
                    break;

                case 'Е':
                    ret += 'Е';
                    break;

                case 'Ж':
                    ret += 'Ж';
                    break;

                case 'З':
                    ret += 'З';
                    break;

                case 'И':
                    ret += 'И';
                    break;

                case 'Й':
                    ret += 'Й';
                    break;

                case 'К':
                    ret += 'К';
                    break;

                case 'Л':
                    ret += 'Л';
                    break;

                case 'М':
                    ret += 'М';
                    break;

                case 'Н':
                    ret += 'Н';
                    break;

                case 'О':
                    ret += 'О';
                    break;

                case 'П':
                    ret += 'П';
                    break;

                case 'Р':
                    ret += 'Р';
                    break;

                case 'С':
                    ret += 'С';
                    break;

                case 'Т':
                    ret += 'Т';
                    break;

                case 'У':
                    ret += 'У';
                    break;

                case 'Ф':
                    ret += 'Ф';
                    break;

                case 'Х':
                    ret += 'Х';
                    break;

                case 'Ц':
                    ret += 'Ц';
                    break;

                case 'Ч':
                    ret += 'Ч';
                    break;

                case 'Ш':
                    ret += 'Ш';
                    break;

                case 'Щ':
                    ret += 'Щ';
                    break;

                case 'Ъ':
                    ret += 'Ъ';
                    break;

                case 'Ь':
                    ret += 'Ь';
                    break;

                case 'Ю':
                    ret += 'Ю';
                    break;

                case 'Я':
                    ret += 'Я';
                    break;

	        // The lowercase cases follow the same pattern, from 'а' to 'я' with the same gaps as
	        // in toPH.
	        case 'а':
                    ret += 'а';
                    break;

                case 'б':
                    ret += 'б';
                    break;

                case 'в':
                    ret += 'в';
                    break;

                case 'г':
                    ret += 'г';
                    break;

                case 'д':
                    ret += 'д';
                    break;

                case 'е':
                    ret += 'е';
                    break;

                case 'ж':
                    ret += 'ж';
                    break;

                case 'з':
                    ret += 'з';
                    break;

                case 'и':
                    ret += 'и';
                    break;

                case 'й':
                    ret += 'й';
                    break;

                case 'к':
                    ret += 'к';
                    break;

                case 'л':
                    ret += 'л';
                    break;

                case 'м':
                    ret += 'м';
                    break;

                case 'н':
                    ret += 'н';
                    break;

                case 'о':
                    ret += 'о';
                    break;

                case 'п':
                    ret += 'п';
                    break;

                case 'р':
                    ret += 'р';
                    break;

                case 'с':
                    ret += 'с';
                    break;

                case 'т':
                    ret += 'т';
                    break;

                case 'у':
                    ret += 'у';
                    break;

                case 'ф':
                    ret += 'ф';
                    break;

                case 'х':
                    ret += 'х';
                    break;

                case 'ц':
                    ret += 'ц';
                    break;

                case 'ч':
                    ret += 'ч';
                    break;

                case 'ш':
                    ret += 'ш';
                    break;

                case 'щ':
                    ret += 'щ';
                    break;

                case 'ъ':
                    ret += 'ъ';
                    break;

                case 'ь':
                    ret += 'ь';
                    break;

                case 'ю':
                    ret += 'ю';
                    break;

                case 'я':
                    ret += 'я';
               
                    break;

                // Anything outside the listed letters is copied unchanged.
                default: // straight
                    ret += rus.charAt(i);
                    break;

            }
        }
        return ret;
    }

    /**
     * Each listed character becomes '_', and everything else, including letters, digits and '-',
     * is kept. Example: "a b,c.d" becomes "a_b_c_d".
     */
    public static String filter( String s ) {
	if ( s == null )
	    return null;
	// The chained replace calls each return a new string, so their order does not matter, and the
	// length stays the same because each swap is one character for one.
	return s.replace(' ', '_').replace(',','_').replace(';','_').replace('`','_').
	    replace(':','_').replace(';','_').replace('|','_').replace('[','_').replace(']','_').
	    replace('.','_').replace('/','_').replace('\'','_').replace('\"', '_');
    }

}
