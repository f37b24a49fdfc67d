/*
 * Strips Vietnamese diacritics by mapping each accented lowercase vowel, and 'đ', to its base
 * letter. The constructor joins the character arrays into one lookup string. getBaseChar finds a
 * character's index in that string and picks the base letter by index range. Both public methods
 * lowercase the input and pass every character outside 'a'..'{' through getBaseChar; the URI
 * variant also turns spaces into '+'.
 */
package vn.tb.th.finger.utils;

public class ConvertString {

    private char[] charA = {'à', 'á', 'ạ', 'ả', 'ã', 'â', 'ầ', 'ấ', 'ậ', 'ẩ', 'ẫ', 'ă', 'ằ', 'ắ', 'ặ', 'ẳ', 'ẵ'};
    private char[] charE = {'ê', 'ề', 'ế', 'ệ', 'ể', 'ễ', 'è', 'é', 'ẹ', 'ẻ', 'ẽ'};
    private char[] charI = {'ì', 'í', 'ị', 'ỉ', 'ĩ'};
    private char[] charO = {'ò', 'ó', 'ọ', 'ỏ', 'õ', 'ô', 'ồ', 'ố', 'ộ', 'ổ', 'ỗ', 'ơ', 'ờ', 'ớ', 'ợ', 'ở', 'ỡ'};
    private char[] charU = {'ù', 'ú', 'ụ', 'ủ', 'ũ', 'ư', 'ừ', 'ứ', 'ự', 'ử', 'ữ'};
    private char[] charY = {'ỳ', 'ý', 'ỵ', 'ỷ', 'ỹ'};
    private char[] charD = {'đ', ' '};

    private char[][] CH = {charA, charE, charI, charO, charU, charY, charD};

    /**
     * Only the constructor fills this string. getBaseChar relies on its order matching the index
     * ranges in the constructor comment.
     */
    private String accentedChars = "";

    /**
     * Index ranges in accentedChars are a 0-16, e 17-27, i 28-32, o 33-49, u 50-60, y 61-65, 'đ' 66
     * and space 67. Editing any array shifts the ranges in getBaseChar.
     */
    public ConvertString() {
        accentedChars = String.valueOf(charA, 0, charA.length);
        accentedChars += String.valueOf(charE, 0, charE.length);
        accentedChars += String.valueOf(charI, 0, charI.length);
        accentedChars += String.valueOf(charO, 0, charO.length);
        accentedChars += String.valueOf(charU, 0, charU.length);
        accentedChars += String.valueOf(charY, 0, charY.length);
        accentedChars += String.valueOf(charD, 0, charD.length);
    }

    private char getBaseChar(char pC) {
        char pChar = pC;
        if (pChar == ' ')
            pChar = ' ';
        else {
            int i = 0;
            // tim kiem xem ki tu tren accentedChars
            while (i < accentedChars.length()) {
                if (accentedChars.charAt(i) == pChar)
                    break;
                else
                    i++;
            }
            // Index 67, the space, matches no branch and is kept as it is. For example, 'ộ' sits
            // at index 41, in the o range, and becomes 'o'.
            if (i >= 0 && i <= 67) {
                if (i == 66) { // d
                    pChar = 'd';

                }
                if (i >= 0 && i <= 16) { // a
                    pChar = 'a';

                }
                if (i >= 17 && i <= 27) { // e
                    pChar = 'e';

                }
                if (i >= 28 && i <= 32) { // i
                    pChar = 'i';

                }
                if (i >= 33 && i <= 49) { // o
                    pChar = 'o';

                }
                if (i >= 50 && i <= 60) { // u
                    pChar = 'u';

                }
                if (i >= 61 && i <= 65) { // y
                    pChar = 'y';

                }

            }
        }
        return pChar;

    }

    public String removeAccents(String pStr) {
        // Lowercasing first turns uppercase accented letters, such as 'Đ', into the lowercase
        // forms that the lookup string holds.
        String convertString = pStr.toLowerCase();

        for (int i = 0; i < convertString.length(); i++) {
            char temp = convertString.charAt(i);
            // Plain letters in 'a'..'{' pass untouched; everything else, including digits and
            // spaces, goes through getBaseChar. replace swaps every copy of the character at once,
            // and the length never changes, so i stays valid. For example, "Đà" becomes "đà", then
            // "dà", then "da".
            if ((temp < 'a') || (temp > '{')) {
                char baseChar = getBaseChar(temp);
                if (temp != ' ')
                    convertString = convertString.replace(temp, baseChar);
            }
        }
        return convertString;
    }

    public String removeAccentsForUri(String pStr) {
        String convertString = pStr.toLowerCase();

        for (int i = 0; i < convertString.length(); i++) {
            char temp = convertString.charAt(i);
            if ((temp < 'a') || (temp > '{')) {
                char baseChar = getBaseChar(temp);
                // The mapping is the same as in removeAccents, except that spaces become '+', so
                // "hà nội" yields "ha+noi".
                if (temp != ' ')
                    convertString = convertString.replace(temp, baseChar);
                else
                    convertString = convertString.replace(temp, '+');
            }
        }
        return convertString;
    }
}
