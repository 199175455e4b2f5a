package com.dravivan.sdklib.yueyunsdk.utils;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;

import java.io.File;

/**
 * Where the SDK keeps files: the app's external files directory, one folder a user.
 */
public final class YFileHelper {
    private YFileHelper() {
    }

    public static File getExternalFilesDir() {
        File dir = YueyunClient.getAppContext().getExternalFilesDir(null);
        if (dir == null) {
            dir = YueyunClient.getAppContext().getFilesDir();
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * The file id of a user's head picture as the friend module knows it; "" when the user has
     * none or is not known yet (the friend module then asks for the user).
     */
    public static String getHeadFileId(int userId) {
        if (userId <= 0) {
            return "";
        }
        try {
            com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity u =
                    YueyunClient.getFriendService().getUserInfo(userId, null);
            return u != null && u.isHasHead() ? u.getHeadFileId() : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The folder of the logged-in user, or the files root before login. */
    public static String getUserDir() {
        int iid = YueyunClient.getSelfId();
        File dir = iid > 0 ? new File(getExternalFilesDir(), String.valueOf(iid)) : getExternalFilesDir();
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    public static String getPathByName(String fileName) {
        return getUserDir() + File.separator + fileName;
    }

    /** The absolute path of a path relative to the user's folder (e.g. ORG/DIR/NAME of a shared file). */
    public static String appendBase(String relativePath) {
        return getUserDir() + File.separator + relativePath;
    }

    /**
     * Writes content to a path relative to the user's folder (parents made as needed), replacing
     * what was there; false when it could not be written.
     */
    public static boolean createWriteFileContent(String relativePath, byte[] content) {
        File f = new File(appendBase(relativePath));
        File parent = f.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            out.write(content == null ? new byte[0] : content);
            return true;
        } catch (java.io.IOException e) {
            return false;
        }
    }

    public static boolean isFileExist(String fileName) {
        return new File(getExternalFilesDir(), fileName).exists();
    }

    public static void createDirsInCache(String dirName) {
        new File(getExternalFilesDir(), dirName).mkdirs();
    }

    /** The file name (in the user's folder) of a content's text body with this file id. */
    public static String makeTxtName(String fileId) {
        return fileId + ".txt";
    }

    /** Whether the text body of this file id is in the user's folder. */
    public static boolean isTxtExist(String fileId) {
        return new File(getPathByName(makeTxtName(fileId))).isFile();
    }

    /** The file's text (UTF-8), or "" when it can't be read. */
    public static String readToString(String path) {
        try {
            return new String(java.nio.file.Files.readAllBytes(new File(path).toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException | RuntimeException e) {
            return "";
        }
    }

    // ---- names of media files kept in the user's folder, by file id (org editor and lists)

    /** The name without its last extension ("a.b.jpg" gives "a.b"); a name without a dot as is. */
    private static String stripExt(String name) {
        if (name == null) {
            return "";
        }
        int slash = name.lastIndexOf(File.separatorChar);
        String base = slash >= 0 ? name.substring(slash + 1) : name;
        int dot = base.lastIndexOf('.');
        return dot > 0 ? base.substring(0, dot) : base;
    }

    /** The file id a local file name stands for: the name without its extension. */
    public static String getFileIdByName(String fileName) {
        return stripExt(fileName);
    }

    public static String makePicName(String fileId) {
        return stripExt(fileId) + ".jpg";
    }

    /** The name of the picture that stands for a video or picture (its first frame, or smaller). */
    public static String makeThumbName(String fileIdOrName) {
        return stripExt(fileIdOrName) + ".thumb.jpg";
    }

    public static String makeVideoName(String fileId) {
        return stripExt(fileId) + ".mp4";
    }

    public static String makeAudioName(String fileId) {
        return stripExt(fileId) + ".amr";
    }

    public static String makeMp3AudioName(String fileIdOrName) {
        return stripExt(fileIdOrName) + ".mp3";
    }

    /** A new name for a voice recording (mp3) about to be made. */
    public static String makeInitAudioName() {
        return makeMp3AudioName(DateUtil.currentTime() + "init");
    }

    public static boolean isPictureExist(String fileId) {
        return new File(getPathByName(makePicName(fileId))).isFile();
    }

    public static boolean isThumbExist(String fileId) {
        return new File(getPathByName(makeThumbName(fileId))).isFile();
    }

    public static boolean isVideoExist(String fileId) {
        return new File(getPathByName(makeVideoName(fileId))).isFile();
    }

    public static boolean isAudioExist(String fileId) {
        return new File(getPathByName(makeAudioName(fileId))).isFile();
    }

    public static File getFileByName(String fileName) {
        return new File(getPathByName(fileName));
    }

    /** The file of this name in the user's folder, made empty if missing (its folder too). */
    public static File newFileByName(String fileName) {
        File f = getFileByName(fileName);
        try {
            File parent = f.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            f.createNewFile();
        } catch (java.io.IOException e) {
            YLog.e(e);
        }
        return f;
    }

    public static boolean delFile(String fileName) {
        return fileName != null && getFileByName(fileName).delete();
    }

    /** Deletes every local file of this id (picture, thumb, video, audio, text, or any extension). */
    public static void delFileById(String fileId) {
        if (fileId == null || fileId.length() == 0) {
            return;
        }
        File[] files = new File(getUserDir()).listFiles();
        if (files == null) {
            return;
        }
        String id = stripExt(fileId);
        for (File f : files) {
            String n = f.getName();
            if (n.equals(id) || n.startsWith(id + ".")) {
                f.delete();
            }
        }
    }

    /** The path of a local file of this id (any extension), or "" when there is none. */
    public static String getExistPathById(String fileId) {
        if (fileId == null || fileId.length() == 0) {
            return "";
        }
        File[] files = new File(getUserDir()).listFiles();
        if (files != null) {
            String id = stripExt(fileId);
            for (File f : files) {
                String n = f.getName();
                if (f.isFile() && (n.equals(id) || n.startsWith(id + ".")) && !n.endsWith(".thumb.jpg")) {
                    return f.getAbsolutePath();
                }
            }
        }
        return "";
    }

    /** The local name of a file of this id and type (1 picture, 2 audio, 3 video, 7 text). */
    public static String makeFileName(String fileId, int fileType) {
        switch (fileType) {
            case 1:
                return makePicName(fileId);
            case 2:
                return makeAudioName(fileId);
            case 3:
                return makeVideoName(fileId);
            case 7:
                return makeTxtName(fileId);
            default:
                return fileId;
        }
    }

    /** Renames a file of the user's folder; false when it is missing or can't be renamed. */
    public static boolean renameFileByName(String oldName, String newName) {
        if (oldName == null || newName == null || oldName.equals(newName)) {
            return false;
        }
        File from = getFileByName(oldName);
        return from.isFile() && from.renameTo(getFileByName(newName));
    }

    /** The path of the thumb picture of this file id. */
    public static String getThumbPath(String fileId) {
        return getPathByName(makeThumbName(fileId));
    }

    /** Width and height of the thumb picture of this (video) file id, or null when it is not here. */
    public static int[] getThumbDimensionById(String fileId) {
        if (fileId == null || !isThumbExist(fileId)) {
            return null;
        }
        int[] wh = BitmapUtils.getBitmapWidthHeight(getThumbPath(fileId));
        return wh[0] > 0 && wh[1] > 0 ? wh : null;
    }

    /**
     * How a picture of this {width, height} is best shown in a small frame: cropped when it is
     * more than twice as long one way as the other, else whole.
     */
    public static android.widget.ImageView.ScaleType getPrepareType(int[] size) {
        if (size != null && size.length > 1 && size[0] > 0 && size[1] > 0
                && (size[0] > 2 * size[1] || size[1] > 2 * size[0])) {
            return android.widget.ImageView.ScaleType.CENTER_CROP;
        }
        return android.widget.ImageView.ScaleType.FIT_START;
    }
}
