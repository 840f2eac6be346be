/*
 * Reads and writes board designs as line-based "key : value" text, with each property name stored
 * under a short key kept in two mirrored maps; names not in the maps are written and read
 * unchanged. Writing goes through getPrintWriter. In the default format a version header is
 * written as plain bytes and everything after it goes through a password-based cipher chosen by
 * that header; the old format is plain text. Reading checks the first seven characters to pick a
 * plain or a decrypting reader. It then dispatches each line by its decoded name, and curves and
 * slices are pulled by nested readers that stop at a line starting with ')'. Ciphers are cached
 * per version string in a shared list and re-initialized before each stream.
 */
package hui.surf.board;

import hui.surf.board.geom.Slice;
import hui.surf.board.geom.TailNoseCurve;
import hui.surf.core.Aku;
import hui.surf.editor.EditorConstants;
import hui.surf.editor.ExtFileFilter;
import hui.surf.geom.CurvePoint;
import hui.surf.geom.GuidePoint;
import hui.surf.geom.GuidePointSet;
import hui.surf.geom.ICurve;
import hui.surf.util.ArrayString;

import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

/**
 * Reads and writes board files.
 */

public class BoardIO {

    /**
     * Splits a line on runs of colons and spaces, so "p01 : 183.0" gives ["p01", "183.0"]; a value
     * that itself holds spaces or colons is cut up, which is why string properties are re-read
     * with STRING_VALUE.
     */
    public static final Pattern SEPARATOR = Pattern.compile("[: ]+");

    /**
     * Group 1 is the text between the first '[' and the last ']', because .* is greedy; "[1.0,
     * 2.5]" yields "1.0, 2.5".
     */
    public static final Pattern ARRAY_INSIDE = Pattern.compile("\\[(.*)\\]+");

    /**
     * Separates the numbers inside an array, treating any run of commas and spaces as one
     * separator, so "1.0, 2.5" gives ["1.0", "2.5"].
     */
    public static final Pattern COMMA = Pattern.compile("[, ]+");
    /**
     * Splits only on spaces; used for slice headers and for the trailing flags of a curve point.
     */
    public static final Pattern SPACE = Pattern.compile("[ ]+");

    /**
     * Matches a whole line and captures everything after the first colon and its following
     * whitespace; "p08 : Fish: 6'2" captures "Fish: 6'2", since [^:]* stops at the first colon and
     * later colons stay in the value.
     */
    public static final Pattern STRING_VALUE = Pattern.compile("[^:]*:\\s*(.*)");

    /**
     * Matches empty or whitespace-only lines, which every list reader skips before checking for
     * ')'.
     */
    public static final Pattern BLANK_LINE = Pattern.compile("^\\s*$");


    /**
     * Inverse of keyToNameMap, used when writing; for a name registered under two keys, the key
     * registered last wins.
     */
    private static final HashMap<String, String> nameToKeyMap = new HashMap<String, String>();
    private static final HashMap<String, String> keyToNameMap = new HashMap<String, String>();

    static {
        // short file keys to property names
        map("p01", "length");
        // Keys need not be contiguous or ordered; only the key-name pairing matters, and a file
        // must keep using the same key for a name to read back.
        map("p02", "curvLength");
        map("p03", "thickness");
        map("p04", "width");
        map("p05", "noseRocker");
        map("p06", "tailRocker");
        map("p07", "version");
        map("p08", "name");
        map("p09", "author");
        map("p10", "blankFile");
        map("p11", "topCuts");
        map("p12", "bottomCuts");
        map("p13", "railCuts");
        map("p14", "cutterDiam");
        map("p15", "blankPivot");
        map("p16", "boardPivot");
        map("p17", "maxAngle");
        map("p18", "noseMargin");
        map("p99", "tailMargin");
        map("p19", "noseLength");
        map("p20", "tailLength");
        map("p21", "deltaXNose");
        map("p22", "deltaXTail");
        map("p23", "deltaXMiddle");
        map("p24", "toTailSpeed");
        map("p25", "stringerSpeed");
        map("p26", "regularSpeed");
        map("p27", "strut1");
        map("p28", "strut2");
        map("p29", "cutterStartPos");
        map("p30", "blankTailPos");
        map("p31", "boardStartPos");
        map("p32", "outline");
        map("p33", "bottomProfile");
        map("p34", "topProfile");
        map("p35", "slices");
        map("p36", "slice");
        map("p37", "cp");
        map("p38", "currentUnits");
        map("p39", "noseRockerOneFoot");
        map("p40", "tailRockerOneFoot");
        map("p41", "showOriginalBoard");
        map("p42", "stringerSpeedBot");
        map("p43", "machOutputFolder");
        map("p44", "topShoulderAngle");
        // "author" is registered twice, so both p09 and p45 read back as author, while
        // nameToKey("author") returns "p45" because this later map call overwrites the earlier
        // one.
        map("p45", "author");
        map("p46", "topShoulderCuts");
        map("p47", "botRailCuts");
        map("p48", "rider");
        map("p49", "comments");
        map("p50", "fins");
        map("p51", "finType");
        map("p52", "description");
        map("p53", "securityLevel");
        map("p54", "modelName");
        map("p55", "akubirdBoardID");
        map("p56", "akubirdModelID");
        map("p57", "akubirdLastUpdate");
        map("p58", "checkSum");
        map("p59", "cutterThickness");
        map("p60", "botRailAngle");
        map("p61", "railStartAngle");
        map("p62", "firstActuatorX");
        map("p63", "secondActuatorX");
        map("p64", "thirdActuatorX");
        map("p65", "doubleCutStringer");
        map("p66", "dblCutTopY");
        map("p67", "dblCutTopZ");
        map("p68", "dblCutBotY");
        map("p69", "dblCutBotZ");
        map("p70", "railSpeed");

        // Keys p71 to p79 and p85 to p99 other than p99 are unassigned here; any key absent from
        // the map is read as a raw name by keyToName.
        map("p80", "awAngle");
        map("p81", "awDist");
        map("p82", "botStringerExtraZ");
        map("p83", "safetyAngle");
        map("p84", "useOldController");


        map("p100", "railDivider");
        map("p101", "railLine");

    }
    /**
     * Registers both directions at once; a later call with an already registered name or key
     * overwrites only that side's entry.
     */
    private static void map(String key, String name) {
        keyToNameMap.put(key, name);
        nameToKeyMap.put(name, key);
    }


    /**
     * Falls back to the name itself, so properties without a short key, such as "noseAngelWings",
     * are written under their full name and read back through the same fallback in keyToName.
     */
    public static String nameToKey(String name) {
        String result = nameToKeyMap.get(name);
        return result == null ? name : result;
    }

    /**
     * Unknown keys come back unchanged, which lets readBoardFileAux compare every line against
     * plain property names whether the file used short keys or full names.
     */
    public static String keyToName(String key) {
        String result = keyToNameMap.get(key);
        return result == null ? key : result;
    }


    /**
     * When a cipher is given, the whole line is encrypted in one doFinal call and the bytes are
     * turned into a String before printing; if encryption throws, the error is traced and the
     * unencrypted line is printed instead.
     */
    private static void println(String s, PrintWriter pw, Cipher cipher) {
        if (cipher != null) {
            try {
                byte[] b = cipher.doFinal(s.getBytes());
                s = new String(b);
            }
            catch (GeneralSecurityException e) {
                Aku.trace(e);
                e.printStackTrace();
            }
        }
        pw.println(s);
    }


    private static byte[] pbeSalt = { 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * The single parameter spec passed by initCipher for both directions, so encrypting and
     * decrypting always use the same salt and an iteration count of 20.
     */
    private static PBEParameterSpec pbeParamSpec = new PBEParameterSpec(pbeSalt, 20);
    private static SecretKey pbeKey;
    private static Cipher cipher;

    /**
     * Bundles a cached cipher with its derived key and the version string it was built for.
     * getKeyPair hands out the same Cipher object for every request with that exact string, and
     * initCipher resets its mode before each use.
     */
    static class KeyPair {
        private Cipher cipher;
        private SecretKey key;
        private String versionString;
        KeyPair(Cipher c, SecretKey k, String v) {
            this.cipher = c;
            this.key = k;
            this.versionString = v;
        }
        SecretKey getKey() { return key; }
        Cipher getCipher() { return cipher; }
        String getVersionString() { return versionString; }
    }

    /**
     * Default header written before encrypted content; its 12 characters match what
     * getBufferedReaderWithHead consumes on reading, 7 + 2 read and 3 skipped.
     */
    private static String fileVersion = "%BRD-1.02s00";

    /**
     * Cache of key pairs keyed by exact version string; the writer looks up the full 12-character
     * header while the reader looks up its first 9 characters, so each side creates its own entry.
     */
    private static List<KeyPair> keyPairs = Collections.synchronizedList(new ArrayList<KeyPair>());

    private static boolean newFormat = false;

    private static long version = Math.round(Math.random() * 100000.0);
    private static long nextVersion = BigInteger.valueOf(version).modPow(BigInteger.valueOf(52963),
            BigInteger.valueOf(2098559914981L)).longValue();

    /**
     * Returns the cached pair whose version string equals the argument. Otherwise it derives a
     * password, builds a PBEWithMD5AndDES key and a cipher, caches and returns them. If the
     * provider lacks the algorithm, the error is traced and null is returned.
     */
    private static KeyPair getKeyPair(String fileVersion) {
        KeyPair kp = null;

        for (KeyPair k : keyPairs) {
            if (fileVersion.equals(k.getVersionString())) {
                kp = k;
                break;
            }
        }

        if (kp != null) {
            return kp;
        }

        // password derived from the version header
        String magicConstant = keyToName("p22");
        // Headers beginning with "%BRD-1.01" get a shorter password than later headers. The
        // writer's full header and the reader's 9-character prefix therefore derive the same
        // password, because both share the same prefix test.
        if (!fileVersion.startsWith("%BRD-1.01")) {
            magicConstant += keyToName("p23");
        }

        // Only a string ending in this suffix is used verbatim as the password; any other string,
        // including a password passed to readBoardFile, still yields the mapped-name password and
        // serves only as the cache key.
        if (fileVersion.endsWith("ukadrib")) {
            magicConstant = fileVersion;
        }

        // PBEKeySpec takes a char array, so the string is copied character by character.
        char[] pbePassword = new char[magicConstant.length()];
        magicConstant.getChars(0, magicConstant.length(), pbePassword, 0);

        try {
            PBEKeySpec pbeKeySpec = new PBEKeySpec(pbePassword);
            SecretKey key = SecretKeyFactory.getInstance("PBEWithMD5AndDES").generateSecret(pbeKeySpec);
            Cipher instance = Cipher.getInstance("PBEWithMD5AndDES");
            KeyPair p = new KeyPair(instance, key, fileVersion);
            // Cached before returning, so later streams with the same version string skip key
            // derivation and reuse this cipher.
            keyPairs.add(p);
            return p;
        }
        catch (NoSuchAlgorithmException e) {
            Aku.trace(e);
        }
        catch (InvalidKeySpecException e) {
            Aku.trace(e);
        }
        catch (NoSuchPaddingException e) {
            Aku.trace(e);
        }
        return null;
    }

    /**
     * Puts the pair's shared cipher into decrypt or encrypt mode with the shared parameter spec.
     * It must run before each new stream, because the cached Cipher keeps whatever mode the last
     * stream left. Key or parameter errors are traced and swallowed, leaving the cipher in its
     * previous state.
     */
    public static void initCipher(KeyPair kp, boolean decryptMode) {
        Cipher cipher = kp.getCipher();
        SecretKey key = kp.getKey();
        try {
            if (decryptMode) {
                cipher.init(Cipher.DECRYPT_MODE, key, pbeParamSpec);
            }
            else {
                cipher.init(Cipher.ENCRYPT_MODE, key, pbeParamSpec);
            }
        }
        catch (InvalidKeyException e) {
            Aku.trace(e);
        }
        catch (InvalidAlgorithmParameterException e) {
            Aku.trace(e);
        }
    }

    /**
     * Checks three marker positions: '%' at index 0, '-' at 4 and '.' at 6. "%BRD-1." passes all
     * three and counts as the new format, while a plain file starting "p01 : 1" fails at index 0
     * and counts as old. The array must hold at least seven characters.
     */
    public static boolean isOldFormat(char[] versionChars) {
        if (    (versionChars[0] != '%')
                || (versionChars[4] != '-')
                || (versionChars[6] != '.')) {
            return true;
        }
        return false;
    }

    public static boolean isOldFormat(File file) throws IOException {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            char[] versionChars = new char[7];
            // read may return fewer than seven characters; unfilled slots stay '\0', which fails
            // the marker test, so a very short file counts as old format.
            isr.read(versionChars, 0, 7);
            return isOldFormat(versionChars);
        }
        finally {
            if (fis != null) fis.close();
        }
    }

    /**
     * Writes the converted file beside the input with the BRX extension. Inputs without the board
     * extension are only logged and not converted.
     */
    public static void brd2Brx(File inFile) throws IOException, BadBoardException {
        String path = inFile.getCanonicalPath();
        String ext = ExtFileFilter.getExtension(inFile);
        if (    (ext != null) && ext.equals(ExtFileFilter.BOARD_EXT)) {
            // Drops the last four characters, the ".brd" that the log message below expects,
            // before adding the new extension.
            String newPath = path.substring(0, path.length() - 4) + "." + ExtFileFilter.BRX_EXT;
            brd2Brx(inFile, new File(newPath));
        }
        else {
            Aku.log.info(inFile.getName() + " must end in \"brd\"");
        }
    }

    public static void brd2Brx(File inFile, File outFile) throws IOException, BadBoardException {

        FileInputStream fis = new FileInputStream(inFile);
        FileOutputStream fos = new FileOutputStream(outFile);
        try {
            brd2Brx(fis, fos);
        }
        finally {
            fos.close();
        }
    }

    public static void brd2Brx(InputStream is, OutputStream os) throws IOException, BadBoardException {
        BoardShape board = readBoardFile(is);

        // Every converted board is stamped with security level 4 before it is rewritten in the
        // default encrypted format.
        board.setSecurityLevel(4);

        writeBoardFile(board, os);
    }

    /**
     * The no-version overloads all use the class default header.
     */
    private static PrintWriter getPrintWriter(OutputStream os) throws IOException {
        return getPrintWriter(fileVersion, os);
    }

    private static PrintWriter getPrintWriter(File file) throws IOException {
        return getPrintWriter(fileVersion, file);
    }

    private static PrintWriter getPrintWriter(String fileVersion, File file) throws IOException {
        return getPrintWriter(fileVersion, new FileOutputStream(file));
    }

    private static PrintWriter getPrintWriter(String fileVersion, OutputStream os) throws IOException {
        return getPrintWriter(fileVersion, os, false);
    }

    /**
     * The old format writes plain text with no header, so the version may be null there. Otherwise
     * the header bytes go to the raw stream unencrypted, and only what follows passes through the
     * cipher. The cipher's final block is emitted only when the PrintWriter is closed, so every
     * caller must close it.
     */
    private static PrintWriter getPrintWriter(String fileVersion, OutputStream os, boolean isOldFormat) throws IOException {
        KeyPair kp = null;
        PrintWriter pw = null;

        if (isOldFormat) {
            BufferedWriter buffW = new BufferedWriter(new OutputStreamWriter(os));
            pw = new PrintWriter(buffW);
        }
        else {
            kp = getKeyPair(fileVersion);

            initCipher(kp, false);

            // A "ukadrib" password string is never written as the header. The file carries the
            // default header instead, yet its content is encrypted with that string's key, so
            // reading it back requires passing the same string as the password.
            if (fileVersion.endsWith("ukadrib")) {
                fileVersion = BoardIO.fileVersion;
            }
            // Each character is written as its low byte via OutputStream.write(int);
            // getBufferedReaderWithHead reads the header back the same way, byte by byte.
            for (int i = 0; i < fileVersion.length(); i++) {
                os.write(fileVersion.charAt(i));
            }

            CipherOutputStream cos = new CipherOutputStream(os, kp.getCipher());
            pw = new PrintWriter(cos);
        }

        return pw;
    }

    public static void writeBoardFileOldFormat(BoardShape board, File file) throws IOException {
        // Passing true skips getKeyPair, which is why a null version is accepted here.
        PrintWriter pw = getPrintWriter(null, new FileOutputStream(file), true);
        writeBoardFile(board, pw);
    }

    public static void writeBoardFileOldFormat(BoardShape board, OutputStream os) throws IOException {
        PrintWriter pw = getPrintWriter(null, os, true);
        writeBoardFile(board, pw);
    }

    public static void writeBoardFile(BoardShape board, OutputStream os, String fileVersion) throws IOException {
        PrintWriter pw = getPrintWriter(fileVersion, os);
        writeBoardFile(board, pw);
    }

    public static void writeBoardFile(BoardShape board, OutputStream os) throws IOException {
        PrintWriter pw = getPrintWriter(os);
        writeBoardFile(board, pw);
    }

    public static void writeBoardFile(BoardShape board, File file, String fileVersion) throws IOException {
        PrintWriter pw = getPrintWriter(fileVersion, file);
        writeBoardFile(board, pw);
    }

    public static void writeBoardFile(BoardShape board, File file) throws IOException {
        PrintWriter pw = getPrintWriter(file);
        writeBoardFile(board, pw);
    }

    /**
     * Writes the scalar properties one per line, then optional strings only when non-null, then
     * fins, struts, positions, the three curves and the slices. The finally block closes the
     * writer, which for the encrypted format also flushes the final cipher block.
     */
    public static void writeBoardFile(BoardShape board, PrintWriter pw) throws IOException {
        try {
            // Length is written first because readBoardFileAux passes board.length into each
            // TailNoseCurve as soon as it meets a curve block later in the file.
            pw.println(nameToKey("length") + " : " + board.length);
            pw.println(nameToKey("curvLength") + " : " + board.curvLength);
            pw.println(nameToKey("thickness") + " : " + board.thickness);
            pw.println(nameToKey("width") + " : " + board.width);

            // The only difference between the two branches is the case of the leading letter of
            // the version value.
            if(newFormat){
                pw.println(nameToKey("version") + " : v4.4");
            }else{
                pw.println(nameToKey("version") + " : V4.4");
            }
            if (board.name != null)
                pw.println(nameToKey("name") + " : " + board.name);

            if(board.author != null)
                pw.println(nameToKey("author") + " : " + board.author);

            if(board.description != null)
                pw.println(nameToKey("description") + " : " + board.description);

            if(board.modelName != null)
                pw.println(nameToKey("modelName") + " : " + board.modelName);

            // Numeric IDs are written even when zero, unlike the string fields above, which are
            // left out when null.
            pw.println(nameToKey("akubirdBoardID") + " : " + board.akubirdBoardID);
            pw.println(nameToKey("akubirdModelID") + " : " + board.akubirdModelID);
            pw.println(nameToKey("akubirdLastUpdate") + " : " + board.akubirdLastUpdate);

            if (board.blankFile != null)
                pw.println(nameToKey("blankFile") + " : " + board.blankFile);

            if(board.machOutputFolder != null)
                pw.println(nameToKey("machOutputFolder") + " : " + board.machOutputFolder);

            pw.println(nameToKey("topCuts") + " : " + board.topCuts);
            pw.println(nameToKey("bottomCuts") + " : " + board.bottomCuts);
            pw.println(nameToKey("railCuts") + " : " + board.railCuts);
            pw.println(nameToKey("cutterDiam") + " : " + board.cutterDiam);
            pw.println(nameToKey("cutterThickness") + " : " + board.cutterThickness);
            pw.println(nameToKey("blankPivot") + " : " + board.blankPivot);
            pw.println(nameToKey("boardPivot") + " : " + board.boardPivot);
            pw.println(nameToKey("maxAngle") + " : " + board.maxAngle);
            pw.println(nameToKey("noseMargin") + " : " + board.noseMargin);
            pw.println(nameToKey("tailMargin") + " : " + board.tailMargin);
            pw.println(nameToKey("noseLength") + " : " + board.noseLength);
            pw.println(nameToKey("tailLength") + " : " + board.tailLength);
            pw.println(nameToKey("deltaXNose") + " : " + board.deltaXNose);
            pw.println(nameToKey("deltaXTail") + " : " + board.deltaXTail);
            pw.println(nameToKey("deltaXMiddle") + " : " + board.deltaXMiddle);
            pw.println(nameToKey("toTailSpeed") + " : " + board.toTailSpeed);
            pw.println(nameToKey("stringerSpeed") + " : " + board.stringerSpeed);
            pw.println(nameToKey("stringerSpeedBot") + " : " + board.stringerSpeedBot);
            pw.println(nameToKey("regularSpeed") + " : " + board.regularSpeed);
            pw.println(nameToKey("railSpeed") + " : " + board.getRailSpeed());
            pw.println(nameToKey("topShoulderAngle") + " : " + board.topShoulderAngle);
            pw.println(nameToKey("botRailAngle") + " : " + board.botRailAngle);
            pw.println(nameToKey("railStartAngle") + " : " + board.railStartAngle);
            pw.println(nameToKey("topShoulderCuts") + " : " + board.topShoulderCuts);
            pw.println(nameToKey("botRailCuts") + " : " + board.botRailCuts);
            // These two names have no short key, so nameToKey writes them in full;
            // readBoardFileAux matches them by full name through keyToName's fallback.
            pw.println(nameToKey("noseAngelWings") + " : " + board.getNoseAngelWings());
            pw.println(nameToKey("tailAngelWings") + " : " + board.getTailAngelWings());
            pw.println(nameToKey("firstActuatorX") + " : " + board.getFirstActuatorX());
            pw.println(nameToKey("secondActuatorX") + " : " + board.getSecondActuatorX());
            pw.println(nameToKey("thirdActuatorX") + " : " + board.getThirdActuatorX());
            pw.println(nameToKey("doubleCutStringer") + " : " + board.isDoubleCutStringer());
            pw.println(nameToKey("dblCutTopY") + " : " + board.getDblCutTopY());
            pw.println(nameToKey("dblCutTopZ") + " : " + board.getDblCutTopZ());
            pw.println(nameToKey("dblCutBotY") + " : " + board.getDblCutBotY());
            pw.println(nameToKey("dblCutBotZ") + " : " + board.getDblCutBotZ());

            pw.println(nameToKey("awAngle") + " : " + board.getAWAngle());
            pw.println(nameToKey("awDist") + " : " + board.getAWDist());
            pw.println(nameToKey("botStringerExtraZ") + " : " + board.getBotStringerExtraZ());
            pw.println(nameToKey("safetyAngle") + " : " + board.getSafetyAngle());

            // Units are stored as the enum ordinal. The reader's switch maps 0 to 7 back to CM,
            // MM, FT_IN, FT, IN, FT_IN_DEC, IN_DEC and FT_MM, so it relies on the enum declaring
            // them in that order.
            pw.println(nameToKey("currentUnits") + " : " + board.currentUnits.ordinal());

            pw.println(nameToKey("securityLevel") + " : " + board.getSecurityLevel());

            pw.println(nameToKey("showOriginalBoard") + " : " + board.showOriginalBoard);

            // A new checksum string is generated on every write, so saving the same board twice
            // gives different checksum lines.
            pw.println(nameToKey("checkSum") + " : " + getCheckSum(board));

            if(board.rider != null)
                pw.println(nameToKey("rider") + " : " + board.rider);

            if(board.comments != null)
                pw.println(nameToKey("comments") + " : " + board.comments.replaceAll("\n", "\\\\n"));

            // fins
            if(board.finType != null)
                pw.println(nameToKey("finType") + " : " + board.finType);

            if(board.getFins() != null)
                writeFins(board.getFins(), pw);

            if (board.getStrut1() != null)
                pw.println(nameToKey("strut1") + " : " + ArrayString.toString(board.getStrut1()));
            if (board.getStrut2() != null)
                pw.println(nameToKey("strut2") + " : " + ArrayString.toString(board.getStrut2()));
            if (board.cutterStartPos != null)
                pw.println(nameToKey("cutterStartPos") + " : " + ArrayString.toString(board.cutterStartPos));
            if (board.blankTailPos != null)
                pw.println(nameToKey("blankTailPos") + " : " + ArrayString.toString(board.blankTailPos));
            if (board.boardStartPos != null)
                pw.println(nameToKey("boardStartPos") + " : " + ArrayString.toString(board.boardStartPos));

            // Curves are written after every scalar, so length is already known to the reader when
            // these blocks arrive.
            writeCurve("outline", board.outline, pw);
            writeCurve("bottomProfile", board.bottomProfile, pw);
            writeCurve("topProfile", board.topProfile, pw);

            writeSlices(board.getSlices(), pw);
        }
        finally {
            if (pw != null)
                pw.close();
        }
    }

    /**
     * Builds a 70-digit string from random digits. Only five positions are forced; index 66 is
     * also a multiple of 11 but stays random, and index 0 is lifted from 0 to 1 so the string
     * never starts with zero.
     */
    public static String getCheckSum(BoardShape board) {
        // random digits with fixed check digits at the multiples of 11
        int[] nums = new int[7 * 10];
        Random r = new Random();

        for (int i = 0; i < nums.length; i++)
            nums[i] = r.nextInt(10);

        // the first digit is never zero
        if (nums[0] == 0) {
            nums[0] = 1;
        }

        // fixed digits at the multiples of 11
        nums[11] = 3;
        nums[22] = 2;
        nums[33] = 4;
        nums[44] = 1;
        nums [55] = 9;

        StringBuffer s = new StringBuffer();
        for (int i = 0; i < nums.length; i++)
            s.append(nums[i]);

        // exports as string to keep separated
        return s.toString();
    }

    /**
     * Writes a curve as outline into a file.
     * @param curve the curve to write
     * @param file  the path to write to
     */
    public static void writeOutlineFile(ICurve curve, File file) throws IOException {
        // Uses the default encrypted writer, so readOutlineFile must go through
        // getBufferedReaderWithHead to decrypt it.
        PrintWriter pw = getPrintWriter(file);

        try {
            writeCurve("outline", curve, pw);
        }
        finally {
            if (pw != null)
                pw.close();
        }
    }

    /**
     * Writes top then bottom, but readProfileFile matches blocks by name, so their order in the
     * file does not matter to it.
     */
    public static void writeProfileFile(ICurve topCurve, ICurve bottomCurve, File file) throws IOException {
        PrintWriter pw = getPrintWriter(file);

        try {
            writeCurve("topProfile", topCurve, pw);
            writeCurve("bottomProfile", bottomCurve, pw);
        }
        finally {
            if (pw != null)
                pw.close();
        }
    }

    /**
     * The slice is written without the surrounding "slices" block, so readSliceFile can treat the
     * first line as the slice header.
     */
    public static void writeSliceFile(Slice slice, File file) throws IOException {
        PrintWriter pw = getPrintWriter(file);

        try {
            writeSlice(slice, pw);
        }
        finally {
            if (pw != null)
                pw.close();
        }
    }

    /**
     * Produces a block "key : (", one line per point, an optional "gps : (" sub-block and a
     * closing ")". readPointsList reads it back, and the guide-point reader consumes the
     * sub-block's own ')', so the next ')' ends the curve.
     */
    public static void writeCurve(String name, ICurve curve, PrintWriter pw) throws IOException {
        pw.println(nameToKey(name) + " : (");

        for (CurvePoint cp : curve.getPoints()) {
            pw.println(cp.toString());
        }
        GuidePointSet gps = curve.getGuidePointSet();
        if (gps != null) {
            writeGuidePoints(gps,pw);
        }
        pw.println(")");
    }

    public static void writeFins(Fins fins, PrintWriter pw) throws IOException {
        pw.println(nameToKey("fins") + " : " + fins.toString());
    }

    /**
     * An empty or null set writes nothing, so readers never see an empty "gps" block; "gps" has no
     * short key and is detected by its first token.
     */
    public static void writeGuidePoints(GuidePointSet gps, PrintWriter pw) throws IOException {
        List<GuidePoint> points = gps.getPoints();
        if (points == null || points.size() == 0)
            return;
        pw.println("gps : (");
        for (GuidePoint gp : points) {
            pw.println(gp.toString());
        }
        pw.println(")");
    }

    /**
     * Wraps all slices in one block; each slice has its own opening header and ')', and one more
     * ')' closes the whole block.
     */
    public static void writeSlices(List<Slice> slices, PrintWriter pw) throws IOException {
        pw.println(nameToKey("slices") + " : (");
        for (Slice slice : slices) {
            writeSlice(slice, pw);
        }
        pw.println(")");
    }

    public static void writeSlice(Slice slice, PrintWriter pw) throws IOException {
        // The header is space-separated, for example "(p36 30.5 0.4 0.6"; readSlice splits it on
        // spaces, ignores the first token and reads x and the two percentages from the next three.
        pw.println("(" + nameToKey("slice") + " " + slice.getX() + " " + slice.railDividerPercentage + " " + slice.railLinePercentage);

        for (CurvePoint cp : slice.getPoints()) {
            pw.println(cp.toString());
        }
        GuidePointSet gps = slice.getGuidePointSet();
        if (gps != null) {
            writeGuidePoints(gps, pw);
        }
        pw.println(")");
    }

    /**
     * Trimming first keeps leading spaces from producing an empty first token, so index 0 is
     * always the key.
     */
    public static String[] split(String s) {
        return SEPARATOR.split(s.trim());
    }

    /**
     * Returns null when the string has no bracketed part. A non-numeric entry throws
     * NumberFormatException, which readBoardFileAux converts to BadBoardException because that
     * exception is an IllegalArgumentException.
     */
    public static double[] readDoubleArray(String s) {

        double[] result = null;

        Matcher matcher = ARRAY_INSIDE.matcher(s);
        if (matcher.find()) {
            String[] doubles = COMMA.split(matcher.group(1));
            result = new double[doubles.length];
            for (int i = 0; i < doubles.length; i++) {
                result[i] = Double.parseDouble(doubles[i]);
            }
        }
        return result;
    }

    public static Fins readFins(String s) {
        // A value without brackets reaches the Fins constructor as a null array.
        double[] ds = readDoubleArray(s);
        return new Fins(ds);
    }

    /**
     * Expects at least six numbers inside brackets followed by two space-separated flags at the
     * end of the line; a flag counts as true only when it is exactly "true", so any other word
     * reads as false.
     */
    public static CurvePoint readCurvePoint(String s) throws BadBoardException {
        double[] d = readDoubleArray(s);

        if (d == null)
            throw new BadBoardException("bad formatting of a curve point");
        String[] booleans = SPACE.split(s);
        int arraySize = booleans.length; // we need at least 2 strings at the end of the array
        return new CurvePoint(d[0], d[1], d[2], d[3], d[4], d[5], booleans[arraySize - 2].equals("true"), booleans[arraySize - 1].equals("true"));
    }

    /**
     * Reads lines until one whose first character is ')' or until the stream ends, skipping blank
     * lines. A line whose first token is "gps" hands the following lines to readGuidePointsList,
     * which consumes through its own ')'. Every other line is parsed as a curve point.
     */
    public static void readPointsList(BufferedReader br, List<CurvePoint> pts, List<GuidePoint> gps) throws IOException, BadBoardException {
        String s = br.readLine();
        while (s != null) {

            if (BLANK_LINE.matcher(s).matches()) {
                s = br.readLine();
                continue;
            }

            // Only a ')' in the first column ends the list; an indented ')' is not recognised here
            // and would be handed to readCurvePoint.
            if (s.charAt(0) == ')')
                return;

            if (split(s)[0].equals("gps")) {
                readGuidePointsList(br, gps);
            }
            else {
                pts.add(readCurvePoint(s));
            }

            s = br.readLine();
        }
    }

    /**
     * Appends to the caller's list rather than creating one, so points from several "gps" blocks
     * in one curve accumulate together.
     */
    public static void readGuidePointsList(BufferedReader br, List<GuidePoint> gps) throws IOException {
        String s = br.readLine();
        while (s != null) {

            if (BLANK_LINE.matcher(s).matches()) {
                s = br.readLine();
                continue;
            }
            if (s.charAt(0) == ')')
                return;
            gps.add(readGuidePoint(s));
            s = br.readLine();
        }
    }

    /**
     * Same loop as readGuidePointsList but collects into a new GuidePointSet; a stream that ends
     * before ')' still returns the points read so far.
     */
    public static GuidePointSet readGuidePoints(BufferedReader br) throws IOException {
        List<GuidePoint> pts = new ArrayList<GuidePoint>();
        String s = br.readLine();
        while (s != null) {

            if (BLANK_LINE.matcher(s).matches()) {
                s = br.readLine();
                continue;
            }

            if (s.charAt(0) == ')')
                break;
            pts.add(readGuidePoint(s));
            s = br.readLine();
        }
        return new GuidePointSet(pts);
    }

    /**
     * Uses the first two bracketed numbers as x and y; further numbers are ignored.
     */
    public static GuidePoint readGuidePoint(String s) {
        double[] d = readDoubleArray(s);
        return new GuidePoint(new Point2D.Double(d[0], d[1]));
    }

    /**
     * Each non-blank line up to the block's ')' is taken as a slice header. readSlice consumes
     * through that slice's own ')', so the next line read is either another header or the end of
     * the block.
     */
    public static List<Slice> readSlices(BufferedReader br) throws IOException, BadBoardException {

        List<Slice> result = new ArrayList<Slice>();
        String s = br.readLine();
        while (s != null) {

            if (BLANK_LINE.matcher(s).matches()) {
                s = br.readLine();
                continue;
            }

            if (s.charAt(0) == ')')
                break;
            Slice slice = readSlice(s, br);
            result.add(slice);
            s = br.readLine();
        }
        return result;
    }

    /**
     * Skips lines until one whose key decodes to "outline" and has a value, then reads that curve
     * with the same 0 curve type argument readBoardFileAux uses for outlines. It returns null if
     * the file has no outline block, and works for both plain and encrypted files through
     * getBufferedReaderWithHead.
     */
    public static TailNoseCurve readOutlineFile(File file, double length) throws IOException, BadBoardException {
        BufferedReader br = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            BufferedReaderWithHead brwh = getBufferedReaderWithHead(fis);
            br = brwh.getBufferedReader();
            String s = brwh.getFirstLine();
            while (s != null) {
                String[] split = split(s);
                if (split.length < 2 || !"outline".equals(keyToName(split[0]))) {
                    s = br.readLine();
                    continue;
                }
                List<CurvePoint> pts = new ArrayList<CurvePoint>();
                List<GuidePoint> gps = new ArrayList<GuidePoint>();
                readPointsList(br, pts, gps);
                if (gps.size() != 0)
                    return new TailNoseCurve(length, pts, 0, gps);
                else return new TailNoseCurve(length, pts, 0);
            }
            return null;
        }
        finally {
            if (br != null)
                br.close();
        }
    }

    /**
     * Index 0 receives the top profile and index 1 the bottom; a profile missing from the file
     * leaves its slot null. Each block is read by name, so their order in the file does not
     * matter.
     */
    public static TailNoseCurve[] readProfileFile(File file, double length) throws IOException, BadBoardException {
        TailNoseCurve[] profiles = new TailNoseCurve[2];
        BufferedReader br = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            BufferedReaderWithHead brwh = getBufferedReaderWithHead(fis);
            br = brwh.getBufferedReader();
            String s = brwh.getFirstLine();
            while (s != null) {
                String[] split = split(s);

                if (split.length < 2) {
                    s = br.readLine();
                    continue;
                }
                if ("topProfile".equals(keyToName(split[0]))) {
                    List<CurvePoint> pts = new ArrayList<CurvePoint>();
                    List<GuidePoint> gps = new ArrayList<GuidePoint>();
                    readPointsList(br, pts, gps);
                    if (gps.size() != 0)
                        profiles[0] = new TailNoseCurve(length, pts, 1, gps);
                    else
                        profiles[0] = new TailNoseCurve(length, pts, 1);
                }
                else if ("bottomProfile".equals(keyToName(split[0]))) {
                    List<CurvePoint> pts = new ArrayList<CurvePoint>();
                    List<GuidePoint> gps = new ArrayList<GuidePoint>();
                    readPointsList(br, pts, gps);
                    if (gps.size() != 0)
                        profiles[1] = new TailNoseCurve(length, pts, 1, gps);
                    else
                        profiles[1] = new TailNoseCurve(length, pts, 1);
                }
                s = br.readLine();
            }
            return profiles;
        }
        finally {
            if (br != null)
                br.close();
        }
    }

    /**
     * The first line must be the slice header written by writeSlice, since it is passed straight
     * to readSlice.
     */
    public static Slice readSliceFile(File file) throws IOException, BadBoardException {
        BufferedReader br = null;
        try {
            FileInputStream fis = new FileInputStream(file);
            BufferedReaderWithHead brwh = getBufferedReaderWithHead(fis);
            br = brwh.getBufferedReader();
            return readSlice(brwh.getFirstLine(), br);
        }
        finally {
            if (br != null)
                br.close();
        }
    }

    /**
     * Takes x from the second space-separated token and reads the points up to the slice's ')'.
     * The rail percentages are set only when the header has exactly four tokens; otherwise the
     * Slice keeps its own values.
     */
    public static Slice readSlice(String firstLine, BufferedReader br) throws IOException, BadBoardException {
        String[] split = SPACE.split(firstLine); // [ (slice, xpos, railDivider, railLinePos) ]
        double x = Double.parseDouble(split[1]);
        List<CurvePoint> pts = new ArrayList<CurvePoint>();
        List<GuidePoint> gps = new ArrayList<GuidePoint>();
        BoardIO.readPointsList(br, pts, gps);
        Slice result;
        if (gps.size() != 0)
            result = new Slice(x, pts, gps);
        else
            result = new Slice(x, pts);
        if (split.length == 4) {
            result.railDividerPercentage = Double.parseDouble(split[2]);
            result.railLinePercentage = Double.parseDouble(split[3]);
        }
        return result;
    }

    // /////////////////////////////////////////////////////////////////////////////////////////////////////

    public static BoardShape readBoardFile(InputStream is) throws IOException, BadBoardException {
        return readBoardFileAux(is);
    }

    public static BoardShape readBoardFile(InputStream is, String password) throws IOException, BadBoardException {
        return readBoardFileAux(is, password);
    }

    /**
     * Opens the path as a File and follows readBoardFile(File).
     */
    public static BoardShape readBoardFile(String filePath) throws Exception {
        return readBoardFile(new File(filePath));
    }

    /**
     * Returns null instead of throwing; any exception is traced and printed, so callers must check
     * for null.
     */
    public static BoardShape safeReadBoardFile(File boardFile) {
        BoardShape bs = null;
        try {
            bs = readBoardFile(boardFile);
        }
        catch (Exception e) {
           Aku.trace(e);
           e.printStackTrace();
        }
        return bs;
    }

    public static BoardShape readBoardFile(File file) throws IOException, BadBoardException {

        FileInputStream fis = null;
        BoardShape brd = null;
        try {
            fis = new FileInputStream(file);

            brd = readBoardFileAux(fis);

            // Called again here even though readBoardFileAux already calls it, so boards read from
            // a File get this pass twice.
            brd.insureEndSlicesAreOK();

        }
        finally {
            if (fis != null)
                fis.close();
        }
        return brd;
    }

    /**
     * Pairs the decoded reader with the first seven characters taken from the raw stream. For old
     * plain files those characters belong to the first line, so firstLine puts them back in front
     * of the remainder. For encrypted files they are only the header, and firstLine is the first
     * decrypted line.
     */
    static class BufferedReaderWithHead {
        String head;
        boolean old;
        BufferedReader br;
        String firstLine;

        BufferedReaderWithHead(char[] version, BufferedReader br, boolean old) throws IOException {
            head = new String(version);
            this.br = br;
            this.old = old;
            // The first line is read in the constructor, so callers must take it from getFirstLine
            // before calling readLine on the reader themselves.
            firstLine = this.br.readLine();
            if (old)
                firstLine = head + firstLine;
        }

        BufferedReader getBufferedReader() {
            return br;
        }

        String getHead() {
            return head;
        }

        boolean isOld() {
            return old;
        }

        String getFirstLine() {
            return firstLine;
        }

    }

    private static BufferedReaderWithHead getBufferedReaderWithHead(InputStream is) throws IOException {
        return getBufferedReaderWithHead(is, null);
    }


    private static BufferedReaderWithHead getBufferedReaderWithHead(InputStream is, String password) throws IOException {

        // read the first 7 chars to decide which version
        char[] fileVersion = new char[7];
        for (int i = 0; i < 7; i++)
            fileVersion[i] = (char) is.read();

        boolean old = isOldFormat(fileVersion);

        // old files are not encrypted, the chars already read
        // belong to the first line and are put back in front of it
        if (old) {
           return new BufferedReaderWithHead( fileVersion, new BufferedReader(new InputStreamReader(is)), old);
        }

        // otherwise the version header is followed by encrypted content

        // complete the version with the next two chars of the header
        char[] completeVersion = new char[9];
        // Nine header characters form the lookup string; with the default header this is
        // "%BRD-1.02", which gives the same password as the writer's full header.
        for (int i = 0; i < 7; i++)
            completeVersion[i] = fileVersion[i];
        completeVersion[7] = (char) is.read();
        completeVersion[8] = (char) is.read();

        // skip the remaining header chars
        for (int i = 0; i < 3; i++)
            is.read();

        String potentialKey = new String(completeVersion);

        // A caller's password replaces the header string both as the cache key and as the input to
        // password derivation.
        if (password != null)
            potentialKey = password;

        // try to get the key stuff
        KeyPair kp = BoardIO.getKeyPair(potentialKey);
        BoardIO.initCipher(kp, true);
        // The decrypting stream starts right after the header, so the first readLine in the
        // holder's constructor returns the first decrypted line.
        BufferedReader br = new BufferedReader(new InputStreamReader(new CipherInputStream(is, kp.getCipher())));
        return new BufferedReaderWithHead(fileVersion, br, old);
    }

    private static BoardShape readBoardFileAux(InputStream is) throws IOException, BadBoardException {

        return readBoardFileAux(is, null);
    }

    /**
     * Synchronized on the class, so two reads never re-initialize a cached cipher for the same
     * version under each other. Each line is dispatched by its decoded property name. Curve and
     * slice blocks are read from the same reader, which advances past them before the loop's next
     * readLine.
     */
    private synchronized static BoardShape readBoardFileAux(InputStream is, String password) throws IOException, BadBoardException {
        BufferedReader br = null;

        try {

            BufferedReaderWithHead brwh;
            if (password == null)
                brwh = getBufferedReaderWithHead(is);
            else
                brwh = getBufferedReaderWithHead(is, password);

            br = brwh.getBufferedReader();

            BoardShape board = new BoardShape();
            // A password-opened board remembers its password.
            if(password != null)
                board.setPassword(password);

            String s = brwh.getFirstLine();

            while (s != null) {
                // Lines with fewer than two tokens, such as blank lines, stray ')' lines or a key
                // with an empty value, fall through without effect.
                String[] split = split(s);

                if (split.length >= 2) {
                    // keyToName makes short keys and full names both work: "p01" becomes "length",
                    // while an unmapped "noseAngelWings" passes through unchanged.
                    String propName = keyToName(split[0]);

                    // Stored as the raw digit string; the checksum contains no spaces or colons,
                    // so split keeps it in one token.
                    if ("checkSum".equals(propName))
                        board.checkSum = split[1];
                    else if ("fins".equals(propName))
                        board.setFins(readFins(split[1]));
                    else if ("length".equals(propName))
                        board.length = Double.parseDouble(split[1]);
                    else if ("curvLength".equals(propName))
                        board.curvLength = Double.parseDouble(split[1]);
                    else if ("thickness".equals(propName))
                        board.thickness = Double.parseDouble(split[1]);
                    else if ("width".equals(propName))
                        board.width = Double.parseDouble(split[1]);
                    else if ("noseRocker".equals(propName))
                        board.noseRocker = Double.parseDouble(split[1]);
                    else if ("noseRockerOneFoot".equals(propName))
                        board.noseRockerOneFoot = Double.parseDouble(split[1]);
                    else if ("length".equals(propName))
                        board.length = Double.parseDouble(split[1]);
                    else if ("tailRocker".equals(propName))
                        board.tailRocker = Double.parseDouble(split[1]);
                    else if ("tailRockerOneFoot".equals(propName)) {
                        // ignored
                    }
                    else if ("version".equals(propName)) {
                        // String values are matched against the whole line, because split would
                        // cut "p08 : Fish: 6'2" down to "Fish" while STRING_VALUE keeps "Fish:
                        // 6'2".
                        Matcher m = STRING_VALUE.matcher(s);
                        if (m.matches())
                            board.version = m.group(1);
                        else
                            Aku.log.warning("match failed!!!");
                    }
                    else if ("name".equals(propName)) {
                        Matcher m = STRING_VALUE.matcher(s);
                        if (m.matches())
                            board.name = m.group(1);
                        else
                            Aku.log.warning("match failed!!!");
                    }
                    else if ("author".equals(propName)) {
                        Matcher m = STRING_VALUE.matcher(s);
                        if (m.matches())
                            board.author = m.group(1);
                        else
                            Aku.log.warning("match failed!!!");
                    }
                    else if ("description".equals(propName)) {
                        Matcher m = STRING_VALUE.matcher(s);
                        if (m.matches())
                            board.description = m.group(1);
                        else
                            Aku.log.warning("match failed!!!");
                    }
                    else if ("rider".equals(propName)) {
                        Matcher m = STRING_VALUE.matcher(s);
                        if (m.matches())
                            board.rider = m.group(1);
                        else
                            Aku.log.warning("match failed!!!");
                    }
                    else if ("modelName".equals(propName)) {

                        Matcher m = STRING_VALUE.matcher(s);
                        if (m.matches())
                            board.modelName = m.group(1);
                        else
                            Aku.log.warning("match failed!!!");
                    }
                    else if ("finType".equals(propName)) {
                        Matcher m = STRING_VALUE.matcher(s);
                        if (m.matches())
                            board.finType = m.group(1);
                        else
                            Aku.log.warning("match failed!!!");
                    }

                    else if ("comments".equals(propName)) {
                        Matcher m = STRING_VALUE.matcher(s);
                        if (m.matches())
                            board.comments = m.group(1).replaceAll("\\\\n", "\n");
                        else
                            Aku.log.warning("match failed!!!");
                    }
                    else if ("blankFile".equals(propName)) {
                        Matcher m = STRING_VALUE.matcher(s);
                        if (m.matches())
                            board.blankFile = m.group(1);
                        else
                            Aku.log.warning("match failed!!!");
                    }
                    else if ("machVersion".equals(propName)) {
                        Matcher m = STRING_VALUE.matcher(s);
                        if (m.matches())
                            board.machVersion = m.group(1);
                        else
                            Aku.log.warning("match failed!!!");
                    }
                    else if ("machOutputFolder".equals(propName)) {
                        Matcher m = STRING_VALUE.matcher(s);
                        if (m.matches())
                            board.machOutputFolder = m.group(1);
                        else
                            Aku.log.warning("match failed!!!");

                    }
                    else if ("akubirdBoardID".equals(propName))
                        board.akubirdBoardID = Integer.parseInt(split[1]);
                    else if ("akubirdModelID".equals(propName))
                        board.akubirdModelID = Integer.parseInt(split[1]);
                    else if ("akubirdLastUpdate".equals(propName))
                        board.akubirdLastUpdate = Long.parseLong(split[1]);

                    else if ("topCuts".equals(propName))
                        board.topCuts = Integer.parseInt(split[1]);
                    else if ("bottomCuts".equals(propName))
                        board.bottomCuts = Integer.parseInt(split[1]);
                    else if ("railCuts".equals(propName))
                        board.railCuts = Integer.parseInt(split[1]);
                    else if ("cutterDiam".equals(propName))
                        board.cutterDiam = Double.parseDouble(split[1]);
                    else if ("cutterThickness".equals(propName))
                        board.cutterThickness = Double.parseDouble(split[1]);
                    else if ("blankPivot".equals(propName))
                        board.blankPivot = Double.parseDouble(split[1]);
                    else if ("boardPivot".equals(propName))
                        board.boardPivot = Double.parseDouble(split[1]);
                    else if ("maxAngle".equals(propName))
                        board.maxAngle = Double.parseDouble(split[1]);
                    else if ("noseMargin".equals(propName))
                        board.noseMargin = Double.parseDouble(split[1]);
                    else if ("tailMargin".equals(propName))
                        board.tailMargin = Double.parseDouble(split[1]);
                    else if ("noseLength".equals(propName))
                        board.noseLength = Double.parseDouble(split[1]);
                    else if ("tailLength".equals(propName))
                        board.tailLength = Double.parseDouble(split[1]);
                    else if ("deltaXNose".equals(propName))
                        board.deltaXNose = Double.parseDouble(split[1]);
                    else if ("deltaXTail".equals(propName))
                        board.deltaXTail = Double.parseDouble(split[1]);
                    else if ("deltaXMiddle".equals(propName))
                        board.deltaXMiddle = Double.parseDouble(split[1]);
                    else if ("toTailSpeed".equals(propName))
                        board.toTailSpeed = Integer.parseInt(split[1]);
                    else if ("stringerSpeed".equals(propName))
                        board.stringerSpeed = Integer.parseInt(split[1]);
                    else if ("stringerSpeedBot".equals(propName))
                        board.stringerSpeedBot = Integer.parseInt(split[1]);
                    else if ("regularSpeed".equals(propName))
                        board.regularSpeed = Integer.parseInt(split[1]);
                    else if ("railSpeed".equals(propName))
                        board.setRailSpeed(Integer.parseInt(split[1]));
                    else if ("topShoulderAngle".equals(propName))
                        board.topShoulderAngle = Double.parseDouble(split[1]);
                    else if ("botRailAngle".equals(propName))
                        board.botRailAngle = Double.parseDouble(split[1]);
                    else if ("railStartAngle".equals(propName))
                        board.railStartAngle = Double.parseDouble(split[1]);
                    else if ("topShoulderCuts".equals(propName))
                        board.topShoulderCuts = Integer.parseInt(split[1]);
                    else if ("botRailCuts".equals(propName))
                        board.botRailCuts = Integer.parseInt(split[1]);
                    else if ("strut1".equals(propName))
                        board.setStrut1(readDoubleArray(split[1]));
                    else if ("strut2".equals(propName))
                        board.setStrut2(readDoubleArray(split[1]));
                    else if ("cutterStartPos".equals(propName))
                        board.cutterStartPos = readDoubleArray(split[1]);
                    else if ("blankTailPos".equals(propName))
                        board.setBlankTailPos(readDoubleArray(split[1]));
                    else if ("boardStartPos".equals(propName))
                        board.boardStartPos = readDoubleArray(split[1]);
                    else if ("showOriginalBoard".equals(propName))
                        board.showOriginalBoard = Boolean.valueOf(split[1]);

                    else if ("noseAngelWings".equals(propName))
                        board.setNoseAngelWings(Boolean.valueOf(split[1]));
                    else if ("tailAngelWings".equals(propName))
                        board.setTailAngelWings(Boolean.valueOf(split[1]));
                    else if ("firstActuatorX".equals(propName))
                        board.setFirstActuatorX(Double.parseDouble(split[1]));
                    else if ("secondActuatorX".equals(propName))
                        board.setSecondActuatorX(Double.parseDouble(split[1]));
                    else if ("thirdActuatorX".equals(propName))
                        board.setThirdActuatorX(Double.parseDouble(split[1]));
                    else if ("doubleCutStringer".equals(propName))
                        board.setDoubleCutStringer(Boolean.parseBoolean(split[1]));
                    else if ("dblCutTopY".equals(propName))
                        board.setDblCutTopY(Double.parseDouble(split[1]));
                    else if ("dblCutTopZ".equals(propName))
                        board.setDblCutTopZ(Double.parseDouble(split[1]));
                    else if ("dblCutBotY".equals(propName))
                        board.setDblCutBotY(Double.parseDouble(split[1]));
                    else if ("dblCutBotZ".equals(propName))
                        board.setDblCutBotZ(Double.parseDouble(split[1]));
                    else if ("awAngle".equals(propName))
                        board.setAWAngle(Double.parseDouble(split[1]));
                    else if ("awDist".equals(propName))
                        board.setAWDist(Double.parseDouble(split[1]));
                    else if ("botStringerExtraZ".equals(propName))
                        board.setBotStringerExtraZ(Double.parseDouble(split[1]));
                    else if ("safetyAngle".equals(propName))
                        board.setSafetyAngle(Double.parseDouble(split[1]));
                    else if ("useOldController".equals(propName)) {
                        // ignored
                    }

                    else if ("outline".equals(propName)) {
                        // The curve is built with whatever board.length holds when this block is
                        // reached, so length must come earlier in the file, as the writer ensures.
                        List<CurvePoint> pts = new ArrayList<CurvePoint>();
                        List<GuidePoint> gps = new ArrayList<GuidePoint>();
                        readPointsList(br, pts, gps);
                        if (gps.size() != 0)
                            board.outline = new TailNoseCurve(board.length, pts, 0, gps);
                        else
                            board.outline = new TailNoseCurve(board.length, pts, 0);
                    }
                    else if ("bottomProfile".equals(propName)) {
                        List<CurvePoint> pts = new ArrayList<CurvePoint>();
                        List<GuidePoint> gps = new ArrayList<GuidePoint>();
                        readPointsList(br, pts, gps);
                        if (gps.size() != 0)
                            board.bottomProfile = new TailNoseCurve(board.length, pts, 1, gps);
                        else
                            board.bottomProfile = new TailNoseCurve(board.length, pts, 1);
                    }
                    else if ("topProfile".equals(propName)) {
                        List<CurvePoint> pts = new ArrayList<CurvePoint>();
                        List<GuidePoint> gps = new ArrayList<GuidePoint>();
                        readPointsList(br, pts, gps);
                        if (gps.size() != 0)
                            board.topProfile = new TailNoseCurve(board.length, pts, 1, gps);
                        else
                            board.topProfile = new TailNoseCurve(board.length, pts, 1);
                    }
                    else if ("slices".equals(propName)) {
                        // readSlices consumes the whole slices block, including its closing ')'.
                        board.slices = readSlices(br);
                    }
                    else if ("securityLevel".equals(propName)) {
                        board.setSecurityLevel(Integer.parseInt(split[1]));
                    }
                    else if ("currentUnits".equals(propName)) {
                        // Values outside 0 to 7 match no case and leave currentUnits unchanged.
                        switch (Integer.parseInt(split[1])) {
                            case 0:
                                board.currentUnits = EditorConstants.UnitType.CM;
                                break;
                            case 1:
                                board.currentUnits = EditorConstants.UnitType.MM;
                                break;
                            case 2:
                                board.currentUnits = EditorConstants.UnitType.FT_IN;
                                break;
                            case 3:
                                board.currentUnits = EditorConstants.UnitType.FT;
                                break;
                            case 4:
                                board.currentUnits = EditorConstants.UnitType.IN;
                                break;
                            case 5:
                                board.currentUnits = EditorConstants.UnitType.FT_IN_DEC;
                                break;
                            case 6:
                                board.currentUnits = EditorConstants.UnitType.IN_DEC;
                                break;
                            case 7:
                                board.currentUnits = EditorConstants.UnitType.FT_MM;
                                break;
                        }
                    }
                }

                // Also runs after a curve or slices block, reading the line that follows that
                // block's ')'.
                s = br.readLine();
            }
            ;


            // Validity is checked before the checksum, and both must pass before any adjustment
            // runs.
            if(!board.isValid()){
                throw new BadBoardException("Invalid board");
            }
            if(!board.validCheckSum()){
                throw new BadBoardException("Bad checksum");
            }


            // The post-processing steps run in a fixed order: slices are adjusted, the profiles
            // synced, the bottom adjusted, and finally the end slices handled.
            board.adjustSlices();

            board.syncProfiles(board.getBottomProfile(), board.getTopProfile());
            board.adjustBottom();

            board.insureEndSlicesAreOK();

            board.validCheckSum();

            return board;
        }
        catch (IllegalArgumentException e) {
            throw new BadBoardException("IllegalArgumentException: " + e.getMessage());
        }
        finally {
            // Closing the BufferedReader closes the wrapped cipher and input streams too.
            if (br != null)
                br.close();
        }
    }

    /**
     * Converts one board file into the plain old format, writing it beside the input with
     * "OldFormat.brd" in place of the last four characters of the path.
     */
    public static void main(String[] argc) throws Exception, IOException, BadBoardException, BadS3dFileException, BadMaxSurfFileException {

        File boardFile = null;
        if (argc.length == 0) {
            boardFile = new File("/tmp/66tt.brd");
        }
        else {
            boardFile = new File(argc[0]);
        }

        String path = boardFile.getCanonicalPath();
        File outFile = new File(path.substring(0, path.length() - 4) + "OldFormat.brd");

        // The board is read and decrypted in full, including validation and checksum checks,
        // before the plain copy is written.
        writeBoardFileOldFormat(readBoardFile(boardFile),outFile);
    }
}
