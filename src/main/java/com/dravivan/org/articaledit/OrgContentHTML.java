/*
 * Builds an HTML preview page for an article and writes it to a file, through one shared instance.
 * generate stores the title, publisher, content segments and cover. prepareJS then copies the
 * bundled bar-ui.zip asset to external storage and hands it to a ZipExtractorTask that targets the
 * user directory. Only when that task reports completion does innerGenerate rebuild the page in
 * the shared StringBuilder, with audioHtml and titleHtml appending their fragments. writeHtml then
 * saves the page as GENERATE_FILE_NAME and the registered listener is told. The page refers to its
 * scripts and styles by relative path.
 */
package com.dravivan.org.articaledit;

import android.content.Context;
import android.text.TextUtils;

import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.OrgPublishFileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.TitleDetailBean;
import com.dravivan.sdklib.yueyunsdk.utils.DateUtil;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OrgContentHTML {

    /**
     * 文章标题
     */
    private String title;

    /**
     * 发布人姓名
     */
    private String publisher;

    /**
     * 文章中的内容段
     */
    private List<FileParam> files;

    /**
     * 文章封面
     */
    private String coverPath;


    /**
     * Reused by every generation: innerGenerate clears it first, and writeHtml writes whatever it
     * holds, so calling writeHtml before a generation completes writes the earlier or empty page.
     */
    private StringBuilder sb = new StringBuilder();


    private Context mContext;
    /**
     * Created lazily on the first getInstance call, so all callers share the fields, buffer and
     * listener.
     */
    private static OrgContentHTML instance;

    /**
     * 获取实例
     * @return OrgContentHTML
     */
    public static OrgContentHTML getInstance() {
        if (instance == null) {
            instance = new OrgContentHTML();
        }
        return instance;
    }

    private OrgContentHTML() {
        // Used by copyAssetsFileToSDCard to open assets and passed to the unzip task.
        mContext = YueyunClient.getAppContext();
    }
    /**
     * Read only when the unzip completes, so it may be set any time before then; null skips the
     * notification.
     */
    OnGenerateCompleteListener onGenerateCompleteListener;

    /**
     * 生成HTML
     * @param title {@link #title}
     * @param publisher {@link #publisher}
     * @param files {@link #files}
     * @param coverPath {@link #coverPath}
     */
    public void generate(String title, String publisher, List<FileParam> files,String coverPath) {
        this.title = title;
        this.publisher = publisher;
        this.files = files;
        this.coverPath=coverPath;
        // Returns before the page exists; it is built and written in the unzip callback, so
        // callers learn of the result only through the listener.
        prepareJS();
    }

    private void innerGenerate(String title, String publisher, List<FileParam> files) {
        sb.delete(0, sb.length());//清空之前已生成的内容
        sb.append("<!DOCTYPE html>\n<meta http-equiv='Content-Type' content='text/html; charset=utf-8; width=device-width; target-densitydpi=device-dpi'/>\n" +
                "<head>\n" +
                "\t<title>" + escapeHtml(title) + "</title>\n" +
                "\t<script type='text/javascript' src='soundmanager2.js'></script>\n" +
                "\t<script src='bar-ui/script/bar-ui.js'></script>\n" +
                "\t<link rel='stylesheet' href='bar-ui/css/bar-ui.css'/>\n" +
                "\t<script src='bar-ui/script/public.js'></script>" +
                "\t<link rel='stylesheet' href='bar-ui/css/public.css'/>" +
                "\t<style>\n");
        sb.append("</style>\n" +
                "</head>\n");
        sb.append("<body id=\"bodyId\" onload=\"initTemplate()\" >\n");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = sdf.format(new Date());
        sb.append("<div id=\"header\" style=\"width: 100%;\">\n" +
                "\t<div id=\"title\">"+escapeHtml(title)+"</div>\n" +
                "\t<div id=\"userDate\">\n" +
                "\t\t<span><img id=\"author_icon\" src=\"#\"><font id=\"orgName\">" + escapeHtml(publisher) + "</font></span>\n" +
                "\t\t<span style=\"margin-left: 15px;\"><img id=\"date_icon\" src=\"#\"><font id=\"date_font\">" + date + "</font></span>\n" +
                "\t\t<span style=\"margin-left: 15px;\"><img id=\"count_icon\" src=\"#\"><font id=\"count_font\">1</font></span>\n" +
                "\t</div>\n" +
                "</div>");

        sb.append("\n<div id=\"content\">\n");
        for (int i = 0; i < files.size(); i++) {
            // Every segment is cast to OrgPublishFileParam, so any other FileParam subtype throws
            // ClassCastException here. Each segment becomes one p element, and types other than 1,
            // 2, 3 and 9 contribute only their text.
            OrgPublishFileParam fileParam = (OrgPublishFileParam) files.get(i);
            sb.append("<p class='attach'>");
            //生成图片内容段 p 标签
            if (fileParam.getFileType() == 1) {
                // Images use a path under the user directory, while the video below uses the bare
                // file name, resolved relative to the page.
                String filePath = YFileHelper.getUserDir() + "/" + fileParam.getFileName();
                sb.append("<img src='" + filePath + "'/>");
                //生成视频内容段 p 标签
            } else if (fileParam.getFileType() == 3) {
                String fileName = fileParam.getFileName();
                // The poster name is built from the file name without its last extension, e.g.
                // clip.mp4 gives clip; a name with no dot gives -1 here, and substring then
                // throws.
                int idx = fileName.lastIndexOf(".");
                sb.append("<video src ='" + fileParam.getFileName() + "' poster ='" + YFileHelper.makeThumbName(fileName.substring(0, idx)) + "' controls/>\n");
                //生成音频内容段  p标签
            } else if (fileParam.getFileType() == 2) {
                String filePath = YFileHelper.getUserDir() + "/" + fileParam.getFileName();//获取路径
                String fileName = fileParam.getFileName();
                // The duration is multiplied by 1000 before formatting with the mm:ss pattern,
                // e.g. a value of 75 is passed on as 75000.
                String duration = String.valueOf(DateUtil.format(fileParam.getDuration() * 1000, "mm:ss"));
                audioHtml(filePath, fileName, duration);
                //生成问答内容段 p标签
            } else if (fileParam.getFileType() == 9) {
                titleHtml(fileParam.getTitleDetail());
            }
            //生成文字内容段  br标签
            if (!TextUtils.isEmpty(fileParam.getWord())) {

                // Text comes after any media in the same paragraph, separated by a br.
                sb.append("<br>" + doLineBreak(fileParam.getWord()));
            }

            sb.append("</p>\n");
        }

        sb.append("\n</div>\n");

        sb.append("\n</div>\n");
        sb.append("</body>\n" +
                "</html>");
    }

    /**
     * 文字换行
     *
     * @param word 文字内容
     * @return String
     */
    private String doLineBreak(String word) {
        //语义：任何情况下，只要碰到回车（包括\r\n\n\r）都替换成<br/>
        String newWrod = TextUtils.htmlEncode(word).replaceAll("(\r\n|\r|\n|\n\r)", "<br/>");
        // Encoding runs before the replacement so the inserted br tags are not escaped themselves;
        // CRLF is the first alternative and so becomes a single break, e.g. "a\r\nb" gives
        // "a<br/>b".
        return newWrod;
    }

    private static String escapeHtml(Object value) {
        // A null value stays null, which the string concatenation in the callers then writes as
        // the text null.
        return value == null ? null : TextUtils.htmlEncode(value.toString());
    }

    private void audioHtml(String filePath, String fileName, String duration) {
        // Appends a SoundManager 2 bar-ui player inside the paragraph that innerGenerate opened;
        // duration fills the displayed length, and the playlist link carries the file path and
        // name.
        sb.append("<div class='sm2-bar-ui'>\n" +
                "\t<div class='bd sm2-main-controls'>\n" +
                "\t\t<div class='sm2-inline-texture'></div>\n" +
                "\t\t<div class='sm2-inline-gradient'></div>\n" +
                "\t\t<div class='sm2-inline-element sm2-button-element'>\n" +
                "\t\t\t<div class='sm2-button-bd'>\n" +
                "\t\t\t<a href='#play' class='sm2-inline-button play-pause'>Play / pause</a>\n" +
                "\t\t\t</div>\n" +
                "\t\t</div>\n" +
                "\t\t<div class='sm2-inline-element sm2-inline-status'>\n" +
                "\t\t\t<div class='sm2-playlist'>\n" +
                "\t\t\t\t<div class='sm2-playlist-target'>\n" +
                "\t\t\t\t\t<noscript><p>JavaScript is required.</p></noscript>\n" +
                "\t\t\t\t</div>\n" +
                "\t\t\t</div>\n" +
                "\t\t\t<div class='sm2-progress'>\n" +
                "\t\t\t\t<div class='sm2-row'>\n" +
                "\t\t\t\t\t<div class='sm2-inline-time'>0:00</div>\n" +
                "\t\t\t\t\t<div class='sm2-progress-bd'>\n" +
                "\t\t\t\t\t\t<div class='sm2-progress-track'>\n" +
                "\t\t\t\t\t\t\t<div class='sm2-progress-bar'></div>\n" +
                "\t\t\t\t\t\t\t<div class='sm2-progress-ball'>\n" +
                "\t\t\t\t\t\t\t\t<div class='icon-overlay'></div>\n" +
                "\t\t\t\t\t\t\t</div>\n" +
                "\t\t\t\t\t\t</div>\n" +
                "\t\t\t\t\t</div>\n" +
                "\t\t\t\t\t<div class='sm2-inline-duration'>" + duration + "</div>\n" +
                "\t\t\t\t</div>\n" +
                "\t\t\t</div>\n" +
                "\t\t</div>\n" +
                "\t</div>\n" +
                "\t<div class='bd sm2-playlist-drawer sm2-element'>\n" +
                "\t\t<div class='sm2-playlist-wrapper'>\n" +
                "\t\t\t<ul class='sm2-playlist-bd'>\n" +
                "\t\t\t\t<li>\n" +
                "\t\t\t\t\t<div class='sm2-row'>\n" +
                "\t\t\t\t\t<div class='sm2-col sm2-wide'>\n" +
                "\t\t\t\t\t<a href='" + filePath + "'>" + fileName + "</a>\n" +
                "\t\t\t\t\t</div>\n" +
                "\t\t\t\t\t</div>\n" +
                "\t\t\t\t</li>\n" +
                "\t\t\t</ul>\n" +
                "\t\t</div>\n" +
                "\t</div>\n" +
                "</div>");
    }

    /**
     * 文章中问答内容段html代码
     *
     * @param titleDetail
     */
    private void titleHtml(TitleDetailBean titleDetail) {

        // Types 0 and 1 render the description followed by lettered radio options, type 2 renders
        // only a bold description, and any other type adds nothing.
        if (titleDetail.getType() == 0 || titleDetail.getType() == 1) {
            sb.append("<p class=\"attach\">" + escapeHtml(titleDetail.getTitleDescribe()) + "</p>");
            // The buffer length just after the description is used as the group name; the buffer
            // only grows within one page, so each question gets a different name, e.g. a length of
            // 1480 gives option1480.
            int group = sb.length();
            for (int j = 0; j < titleDetail.getOptionsArray().size(); j++) {
                // 65 + j gives the option letter: j = 0 is 'A', j = 2 is 'C'. The radios of one
                // question share a name unique to it, so one can be checked per question.
                sb.append("<p class=\"attach\"><input type=\"radio\" name=\"option" + group + "\"/>" + ((char) (65 + j)) + "&nbsp;" + escapeHtml(titleDetail.getOptionsArray().get(j)) + "</p>");
            }
        } else if (titleDetail.getType() == 2) {
            sb.append("\n<p class=\"attach\">   \n<b>" + escapeHtml(titleDetail.getTitleDescribe()) + "</b>   \n<br>\n</p>");

        }
    }


    private void prepareJS() {
        // Runs on the calling thread, and its failures are only logged, so extraction is started
        // even when the copy failed.
        copyAssetsFileToSDCard();
        String zipFile = YFileHelper.getExternalFilesDir() + "/" + "bar-ui.zip";
        String targetDir = YFileHelper.getUserDir();
        ZipExtractorTask task = new ZipExtractorTask(zipFile, targetDir, mContext, true);
        task.setOnUnzipCompleteListener(new ZipExtractorTask.OnUnzipCompleteListener() {
            @Override
            public void onUnzipComplete() {
                // The fields are read when the callback fires, so a second generate call before
                // then changes what the first one produces.
                innerGenerate(title, publisher, files);
                writeHtml();
                if (onGenerateCompleteListener != null) {
                    onGenerateCompleteListener.onGenerateComplete();
                }

            }
        });
        task.execute();
    }

    /**
     * 设置生成文章html的回调函数
     *
     * @param listener
     */
    public void setOnGenerateCompleteListener(OnGenerateCompleteListener listener) {
        onGenerateCompleteListener = listener;
    }

    /**
     * 生成html文章前，先把文章依赖的css和js文件复制到用户目录下
     *
     * 注意：该方法是执行在当前调用线程
     *
     */
    private void copyAssetsFileToSDCard() {
        InputStream inputStream = null;//字节输入流
        OutputStream outputStream = null;//字节输出流

        try {
            //把assets中的zip包写到外部文件目录
            outputStream = new FileOutputStream(YFileHelper.getExternalFilesDir() + "/bar-ui.zip");
            // The asset is streamed in 1 KB chunks into bar-ui.zip in the external files
            // directory, and any earlier copy is overwritten.
            inputStream = mContext.getAssets().open("bar-ui.zip");
            if (outputStream != null && inputStream != null) {
                byte[] buffer = new byte[1024];//1kb
                int lenths = inputStream.read(buffer);
                // read returns -1 at the end of the stream; the loop also stops on a zero-length
                // read.
                while (lenths > 0) {
                    outputStream.write(buffer, 0, lenths);
                    lenths = inputStream.read(buffer);
                }
                outputStream.flush();
            }
        } catch (Exception e) {
            YLog.e(e);
        } finally {
            try {
                inputStream.close();
                outputStream.close();

            } catch (Exception e) {
                YLog.e(e);
            }
        }
    }

    /**
     * 生成的文章html名称
     */
    public static final String GENERATE_FILE_NAME = "OrgContentPub_preview.html";

    /**
     * 把拼接字符串写入到文件GENERATE_FILE_NAME
     */
    public void writeHtml() {
        // getBytes uses the platform default charset, which is UTF-8 on Android and matches the
        // charset declared in the page's meta tag.
        FileUtils.createWriteFileContent(GENERATE_FILE_NAME, sb.toString().getBytes());
    }

    /**
     * 生成HTML文章所调用的回调函数
     */
    public interface OnGenerateCompleteListener {
        void onGenerateComplete();
    }

    /**
     * 文章模版风格 ：无
     */
    public static final int TEMPLATE_STYLE_NONE = 0;

    /**
     * 文章模版风格 ：卡通
     */
    public static final int TEMPLATE_STYLE_CARTOON = 1;

    /**
     * 文章模版风格 ：蓝色
     */
    public static final int TEMPLATE_STYLE_BLUE = 2;
    /**
     * 文章模版风格 ：黑色
     */
    public static final int TEMPLATE_STYLE_BLACK = 3;
    /**
     * 文章模版风格 ：复古
     */
    public static final int TEMPLATE_STYLE_OLD = 4;
    /**
     * 文章模版风格 ：节日
     */
    public static final int TEMPLATE_STYLE_FEST = 5;

}
