package vn.tb.th.finger.utils;

/**
 * Removes Vietnamese diacritics by mapping each accented lowercase letter to its base letter.
 */
public class ConvertString {

    private char[] charA = {'à', 'á', 'ạ', 'ả', 'ã', 'â', 'ầ', 'ấ', 'ậ', 'ẩ', 'ẫ', 'ă', 'ằ', 'ắ', 'ặ', 'ẳ', 'ẵ'};
    private char[] charE = {'ê', 'ề', 'ế', 'ệ', 'ể', 'ễ', 'è', 'é', 'ẹ', 'ẻ', 'ẽ'};
    private char[] charI = {'ì', 'í', 'ị', 'ỉ', 'ĩ'};
    private char[] charO = {'ò', 'ó', 'ọ', 'ỏ', 'õ', 'ô', 'ồ', 'ố', 'ộ', 'ổ', 'ỗ', 'ơ', 'ờ', 'ớ', 'ợ', 'ở', 'ỡ'};
    private char[] charU = {'ù', 'ú', 'ụ', 'ủ', 'ũ', 'ư', 'ừ', 'ứ', 'ự', 'ử', 'ữ'};
    private char[] charY = {'ỳ', 'ý', 'ỵ', 'ỷ', 'ỹ'};
    private char[] charD = {'đ', ' '};

    private char[][] CH = {charA, charE, charI, charO, charU, charY, charD};

    private String charact = "";

    /**
     * Index ranges in charact are a 0-16, e 17-27, i 28-32, o 33-49, u 50-60, y 61-65, 'đ' 66 and
     * space 67. Editing any array shifts the ranges in GetAlterChar.
     */
    public ConvertString() {
        charact = String.valueOf(charA, 0, charA.length);
        charact += String.valueOf(charE, 0, charE.length);
        charact += String.valueOf(charI, 0, charI.length);
        charact += String.valueOf(charO, 0, charO.length);
        charact += String.valueOf(charU, 0, charU.length);
        charact += String.valueOf(charY, 0, charY.length);
        charact += String.valueOf(charD, 0, charD.length);
    }

    private char GetAlterChar(char pC) {
        char pChar = pC;
        char tam = pChar;
        if (pChar == ' ')
            pChar = ' ';
        else {
            tam = pChar;
            int i = 0;
            // tim kiem xem ki tu tren charact
            while (i < charact.length()) {
                if (charact.charAt(i) == tam)
                    break;
                else
                    i++;
            }
            // A character that is not found leaves i at 68, so it is returned unchanged. For
            // example, 'ế' sits at 17+2=19 and maps to 'e'.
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

    /**
     * For example, "Đà Nẵng" becomes "da nang" with spaces kept. Null input throws at toLowerCase.
     */
    public String ConvertStringImp(String pStr) {
        String convertString = pStr.toLowerCase();

        Character tam[] = new Character[convertString.length()];
        for (int i = 0; i < convertString.length(); i++) {
            char temp = convertString.charAt(i);
            // Only characters outside 'a'..'{' are looked up. replace swaps every occurrence at
            // once but keeps the length, so the index loop stays valid.
            if ((temp < 'a') || (temp > '{')) {
                char tam1 = GetAlterChar(temp);
                if (temp != ' ')
                    convertString = convertString.replace(temp, tam1);
            }
        }
        return convertString;
    }

    /**
     * Same mapping, but spaces become '+', so "Đà Nẵng" gives "da+nang".
     */
    public String ConvertStringURI(String pStr) {
        String convertString = pStr.toLowerCase();

        Character tam[] = new Character[convertString.length()];
        for (int i = 0; i < convertString.length(); i++) {
            char temp = convertString.charAt(i);
            if ((temp < 'a') || (temp > '{')) {
                char tam1 = GetAlterChar(temp);
                if (temp != ' ')
                    convertString = convertString.replace(temp, tam1);
                else
                    convertString = convertString.replace(temp, '+');
            }
        }
        return convertString;
    }
}
