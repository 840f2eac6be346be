/*
 * Checks a proposed save location and builds HTML messages describing any problem, with null
 * meaning the name passes. The forbidden-character list and the path-length limit are fixed at
 * construction, either from the running platform or from the caller. validate runs the character
 * check on the bare file name and the length check on the full canonical path, then joins whatever
 * they report. The isValid methods reduce each check to a boolean.
 */
package hui.surf.io;

import co.pelviria.platform.Platform;

import hui.surf.core.Aku;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class FilePathValidator
{
    /**
     * Limit used when the caller gives none; a canonical path of this many characters or more
     * fails validateLength.
     */
    private final int DEFAULT_MAX_FILEPATH_LENGTH = 1024;

    /**
     * Stays empty unless a platform test in the first two constructors matches or the third
     * constructor supplies a list; while it is empty, every name passes the character check.
     */
    private Vector<String> forbiddenCharacters = new Vector<String>();

    private final String INVALID_NAME = "The file name is not valid.";

    private final String INVALID_NAME2 = "The file name may not contain a ";

    private final String SINGLE_QUOTE = "'";

    private final int MAX_WINDOWS_FAT_FILEPATH_LENGTH = 1024;

    private int maxFilepathLength = DEFAULT_MAX_FILEPATH_LENGTH;

    public FilePathValidator()
    {
        // The platform tests run in this order, and the first that holds picks the character list;
        // all three choices yield the same nine characters.
        if (Platform.isMac())
            forbiddenCharacters = OSXIllegalFilenameCharacters();
        else if (Platform.isWindows())
        {
            forbiddenCharacters = windowsIllegalFilenameCharacters();
            // Windows sets the limit explicitly, but the value equals the default, so every
            // platform ends up with 1024 under this constructor.
            maxFilepathLength = MAX_WINDOWS_FAT_FILEPATH_LENGTH;
        }
        else if (Platform.isLinux())
            forbiddenCharacters = linuxIllegalFilenameCharacters();
    }

    public FilePathValidator(int maxFilepathLength)
    {
        // The caller's limit is kept on every platform; only the character list still follows the
        // platform.
        this.maxFilepathLength = maxFilepathLength;

        if (Platform.isMac())
            forbiddenCharacters = OSXIllegalFilenameCharacters();
        else if (Platform.isWindows())
            forbiddenCharacters = windowsIllegalFilenameCharacters();
        else if (Platform.isLinux())
            forbiddenCharacters = linuxIllegalFilenameCharacters();
    }

    public FilePathValidator(int maxFilepathLength,
            Vector<String> forbiddenCharacters)
    {
        this.maxFilepathLength = maxFilepathLength;
        // The caller's vector is stored as given and read on each validateCharacters call, so
        // later changes the caller makes to it take effect.
        this.forbiddenCharacters = forbiddenCharacters;
    }

    private StringBuilder createDetailedFilePathLengthWarningMessage(
            String canonicalPath, int length)
    {
        String fileSeparator = File.separator;
        String lineBreak = "<br/>";
        String indent = "    ";

        if (fileSeparator.equals("\\"))
            fileSeparator = "\\\\";

        String[] tokens = canonicalPath.split(fileSeparator);

        StringBuilder detailedFilePathLengthWarning = new StringBuilder();

        detailedFilePathLengthWarning
                .append("<strong>Warning !</strong> Saved file name is too long !");
        detailedFilePathLengthWarning.append(lineBreak);
        detailedFilePathLengthWarning.append("<p>");

        detailedFilePathLengthWarning.append("The path to file:");
        detailedFilePathLengthWarning.append(lineBreak);
        detailedFilePathLengthWarning.append(lineBreak);
        for (int i = 0; i < tokens.length; i++)
        {
            detailedFilePathLengthWarning.append(indent + fileSeparator);
            detailedFilePathLengthWarning.append(tokens[i]);
            detailedFilePathLengthWarning.append(fileSeparator);
            detailedFilePathLengthWarning.append(lineBreak);
        }
        detailedFilePathLengthWarning.append(lineBreak);
        detailedFilePathLengthWarning
                .append("is " + length + " characters long. ");
        detailedFilePathLengthWarning.append(lineBreak);
        detailedFilePathLengthWarning
                .append("Some older Windows machines will change and shorten the name of the saved file.");
        detailedFilePathLengthWarning.append(lineBreak);
        detailedFilePathLengthWarning.append("</p>");
        detailedFilePathLengthWarning.append(lineBreak);
        detailedFilePathLengthWarning
                .append("Shorten by saving in another directory, change directory name(s) , change file name.");
        detailedFilePathLengthWarning.append("</p>");
        detailedFilePathLengthWarning.append(lineBreak);
        detailedFilePathLengthWarning.append(lineBreak);
        detailedFilePathLengthWarning
                .append("You may disable this warning via the Hide/Show menu's \"Check File Validity\" option");

        return detailedFilePathLengthWarning;
    }

    /**
     * The length argument is printed as the maximum, so validateLength passes the limit here
     * rather than the path's actual length; the path parameter is not used in the text.
     */
    private StringBuilder createFilePathLengthWarningMessage(
            String canonicalPath, int length)
    {
        StringBuilder filePathLengthWarning = new StringBuilder();

        filePathLengthWarning.append("<p>");
        filePathLengthWarning
                .append("File path, including directories, is too long. "
                        + "Max length = " + length);
        filePathLengthWarning.append("</p>");

        return filePathLengthWarning;
    }

    /**
     * Valid exactly when validate produces no message, so both the character check and the length
     * check must pass.
     */
    public boolean isValid(File dir, String name)
    {
        String validationMessage = validate(dir, name);

        return validationMessage == null;
    }

    public boolean isValidCharacters(String filename)
    {
        String validationMessage = validateCharacters(filename);

        return validationMessage == null;
    }

    public boolean isValidLength(File file)
    {
        String validationMessage = validateLength(file);

        return validationMessage == null;
    }

    private Vector<String> linuxIllegalFilenameCharacters()
    {
        return defaultIllegalFilenameCharacters();
    }

    private Vector<String> OSXIllegalFilenameCharacters()
    {
        return defaultIllegalFilenameCharacters();
    }

    /**
     * Builds a fresh vector on each call, so one platform's list can be changed without affecting
     * the others.
     */
    private Vector<String> defaultIllegalFilenameCharacters()
    {
        Vector<String> forbiddenCharacters = new Vector<String>();

        forbiddenCharacters.add("<");
        forbiddenCharacters.add(">");
        forbiddenCharacters.add(":");
        forbiddenCharacters.add("\"");
        forbiddenCharacters.add("/");
        forbiddenCharacters.add("\\");
        forbiddenCharacters.add("|");
        forbiddenCharacters.add("?");
        forbiddenCharacters.add("*");

        return forbiddenCharacters;
    }

    public String validate(File dir, String filename)
    {
        File file = new File(dir, filename);

        StringBuilder messageBuff = new StringBuilder();

        // Only the bare name is scanned, so separators inside dir do not trip the '/' or '\'
        // rules.
        String validationMessage = validateCharacters(filename);
        if (validationMessage != null)
            messageBuff.append(validationMessage);

        // The length check sees the combined path, that is dir, a separator and filename.
        validationMessage = validateLength(file);
        if (validationMessage != null)
            messageBuff.append(validationMessage);

        StringBuilder warningMessage = null;

        // When neither check reports anything, no HTML is built and the method returns null;
        // otherwise the file name heads the message, followed by each report in turn.
        if (messageBuff.length() > 0)
        {
            warningMessage = new StringBuilder();
            warningMessage.append("<html>");
            warningMessage.append(filename);
            warningMessage.append("<br/>");
            warningMessage.append(messageBuff);
            warningMessage.append("</html>");
        }

        return (warningMessage == null) ? null : warningMessage.toString();
    }

    public String validateCharacters(String filename)
    {
        StringBuilder illegalVariable = new StringBuilder();

        for (String illegalChar : forbiddenCharacters)
        {
            // Characters are tried in list order and the loop stops at the first hit, so "a<b:c"
            // is reported only for '<'.
            if (filename.contains(illegalChar))
            {
                // The report opens with a line break so that, inside validate, it starts below the
                // file name line.
                illegalVariable.append("<br/>");
                illegalVariable.append(INVALID_NAME);
                illegalVariable.append("<br/>");
                illegalVariable.append(INVALID_NAME2 + SINGLE_QUOTE
                        + illegalChar + SINGLE_QUOTE);
                illegalVariable.append("<br/>");
                illegalVariable
                        .append("Mac users uncheck the \"Validate File Names\" option");
                illegalVariable.append("<br/>");
                illegalVariable
                        .append("to permit filenames not allowed on Windows.");
                break;
            }
        }

        return illegalVariable.length() > 0 ? illegalVariable.toString() : null;
    }

    public String validateLength(File file)
    {
        StringBuilder errorMessage = new StringBuilder();
        String canonicalPath = null;
        try
        {
            // The canonical form resolves relative segments, so "boards/../x.brd" is measured as
            // its resolved absolute path.
            canonicalPath = file.getCanonicalPath();

            // A path whose length equals the limit already fails: with a limit of 1024, a
            // 1024-character path is rejected.
            if (canonicalPath.length() >= maxFilepathLength)
            {
                errorMessage
                        .append(createFilePathLengthWarningMessage(
                                canonicalPath, maxFilepathLength));
            }
        }
        catch (IOException e)
        {
            // When the path cannot be resolved, the failure is only logged and the method returns
            // null, so callers treat the path as valid.
            Aku.log.warning("Save path length error:" + e.getMessage());
        }

        return errorMessage.length() > 0 ? errorMessage.toString() : null;
    }

    private Vector<String> windowsIllegalFilenameCharacters()
    {
        return defaultIllegalFilenameCharacters();
    }
}
