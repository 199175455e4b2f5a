/*
 * Builds an HTML preview page of an organization article and writes it to a file. generate stores
 * the title, publisher, file list and cover path in fields, then prepareJS copies the bar-ui.zip
 * asset into the user directory and starts a ZipExtractorTask to unpack it. Only when the
 * unzip-complete callback fires does innerGenerate build the page in the shared StringBuilder and
 * writeHtml save it, after which any registered OnGenerateCompleteListener is told. One shared
 * instance holds the buffer and the last inputs, so each generate replaces the previous page.
 */
package com.dravivan.org.articaledit;

import android.content.Context;
import android.text.TextUtils;

import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.common.entities.OrgPublishFileParam;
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

/**
 * 通知HTML生成器
 */
public class OrgNewContentHTML {

    /**
     * Name handed to FileUtils.createWriteFileContent by writeHtml; the directory it lands in is
     * decided by that helper.
     */
    public static final String GENERATE_FILE_NAME = "OrgContentPub_preview.html";

    public static final int TEMPLATE_STYLE_NONE = 0;
    public static final int TEMPLATE_STYLE_CARTOON = 1;
    public static final int TEMPLATE_STYLE_BLUE = 2;
    public static final int TEMPLATE_STYLE_BLACK = 3;
    public static final int TEMPLATE_STYLE_OLD = 4;
    public static final int TEMPLATE_STYLE_FEST = 5;

    /**
     * Page buffer: cleared at the start of innerGenerate and read by writeHtml, so it holds the
     * last finished page between runs.
     */
    private StringBuilder sb = new StringBuilder();

    /**
     * Read once when the instance is created; used to open the asset and passed to the unzip task.
     */
    private Context mContext = YueyunClient.getAppContext();

    /**
     * Inputs are kept in fields because page building happens later, inside the unzip callback,
     * not during generate.
     */
    private String title;
    private String publisher;
    private String coverPath;
    private List<FileParam> files;

    private static OrgNewContentHTML instance;

    /**
     * Lazily creates the single instance, so all callers share its buffer, inputs and listener.
     */
    public static OrgNewContentHTML getInstance(){
        if(instance == null)
            instance = new OrgNewContentHTML();
        return instance;
    }

    /**
     * 构造方法
     */
    private OrgNewContentHTML() {

    }

    /**
     * 生成HTML
     *
     * @param title     标题
     * @param publisher 发布者
     * @param files     文件参数列表
     */
    public void generate(String title, String publisher, List<FileParam> files, String coverPath) {
        this.title = title;
        this.publisher = publisher;
        this.files = files;
        this.coverPath = coverPath;
        // Returns before the page exists; callers learn of completion only through
        // OnGenerateCompleteListener.
        prepareJS();
    }

    /**
     * Each entry is cast to OrgPublishFileParam, so the list must hold that subtype or a
     * ClassCastException is thrown. The header gets today's date and a fixed count of 1.
     */
    private void innerGenerate(String title, String publisher, List<FileParam> files){
        // Escaped before being embedded in both the title tag and the header; a null value stays
        // null and is appended as the text "null".
        title = htmlEncode(title);
        publisher = htmlEncode(publisher);
        // Clears the previous page so runs do not pile up in the shared buffer.
        sb.delete(0, sb.length());
        // Script and stylesheet paths are relative, so they resolve against the directory the page
        // is loaded from.
        sb.append("<!DOCTYPE html>\n" +
                "<meta http-equiv='Content-Type' content='text/html; charset=utf-8; width=device-width; target-densitydpi=device-dpi'/>\n" +
                "<head>\n" +
                "\t<title>" + title + "</title>\n" +
                "\t<script type='text/javascript' src='soundmanager2.js'></script>\n"+
                "\t<script src='bar-ui/script/bar-ui.js'></script>\n"+
                "\t<link rel='stylesheet' href='bar-ui/css/bar-ui.css'/>\n"+
                "\t<script src='bar-ui/script/public.js'></script>"+
                "\t<link rel='stylesheet' href='bar-ui/css/public.css'/>"+
                "\t<style>\n");
        for (int i = 0; i < files.size(); ++i) {
        }
        sb.append("</style>\n</head>\n");

        sb.append("<body onload=\"initTemplate()\">\n");
        // The date is taken when the page is built, in the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        String date = sdf.format(new Date());
        sb.append("<div id=\"header\" style=\"width: 100%;\">\n" +
                        "\t<div id=\"title\">" + title + "</div>\n" +
                        "\t<div id=\"userDate\">\n" +
                        "\t\t<span><img id=\"author_icon\" src=\"#\"><font id=\"orgName\">" + publisher + "</font></span>\n" +
                        "\t\t<span style=\"margin-left: 15px;\"><img id=\"date_icon\" src=\"#\"><font id=\"date_font\">" + date + "</font></span>\n" +
                        "\t\t<span style=\"margin-left: 15px;\"><img id=\"count_icon\" src=\"#\"><font id=\"count_font\">" + 1 + "</font></span>\n" +
                        "\t</div>\n" +
                        "</div>");
        sb.append("\n<div id=\"content\">\n");
        // Each file becomes one attach paragraph: its optional text, then media chosen by type
        // code 1 image, 3 video, 2 audio; any other code gives text only.
        for (int i = 0; i < files.size(); i++) {
            OrgPublishFileParam fileParam = (OrgPublishFileParam) files.get(i);
            sb.append("<p class='attach'>");

            if(!TextUtils.isEmpty(fileParam.getWord())){
                // Encoding runs before line-break replacement so the inserted br tags are not
                // themselves escaped.
                sb.append(doLineBreak(htmlEncode(fileParam.getWord())));
            }

            if (fileParam.getFileType() == 1) {
                /** 图片 **/
                String filePath = YFileHelper.getUserDir() + "/" + fileParam.getFileName();
                // Images use an absolute path inside the user directory.
                sb.append("<br><img src='" + filePath + "'/>");
            } else if (fileParam.getFileType() == 3) {
                /** 视频 **/
                String orgFileName = fileParam.getFileName();
                // The extension is stripped to build the thumbnail name, e.g. "clip.mp4" gives
                // "clip"; a name with no dot makes lastIndexOf return -1 and substring throw.
                int index = orgFileName.lastIndexOf(".");
                String filePath =  orgFileName.substring(0, index);
                // Unlike images, the video src is the bare file name, so it resolves relative to
                // the page.
                sb.append("<br><video src ='" + fileParam.getFileName() + "' poster ='"+ YFileHelper.makeThumbName(filePath)+"' controls/>\n");
            } else if (fileParam.getFileType() == 2) {
                /** 音频 **/
                String filePath = YFileHelper.getUserDir() + "/" + fileParam.getFileName();
                String audioName = fileParam.getFileName();
                // The duration is multiplied by 1000 before formatting with the mm:ss pattern,
                // e.g. 75 becomes 75000.
                String dration = String.valueOf(DateUtil.format(fileParam.getDuration() * 1000,"mm:ss"));
                // Appends the player markup straight into sb, inside the current paragraph.
                audioHtml(filePath, audioName,dration);
            }
            sb.append("</p>\n");
        }

        sb.append("\n</div>\n");
        sb.append("</body>\n" +
                "</html>");
    }

    /**
     * 将换行符转换为<br/>
     * @param word
     * @return
     */
    private String doLineBreak(String word){
        // Alternation is tried left to right, so "\r\n" becomes one br; "\n\r" matches as "\n"
        // then "\r" and gives two, because the single "\n" alternative comes first.
        return word.replaceAll("(\r\n|\r|\n|\n\r)", "<br/>");
    }

    private static String htmlEncode(String text) {
        // Null passes through instead of reaching TextUtils.htmlEncode.
        return text == null ? null : TextUtils.htmlEncode(text);
    }

    /**
     * Markup uses the bar-ui player class names; the duration text fills sm2-inline-duration and
     * the playlist link's href is the file path to play.
     */
    private void audioHtml(String filePath,String audioName,String dration){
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
                "\t\t\t\t\t<div class='sm2-inline-duration'>"+dration+"</div>\n" +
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
                "\t\t\t\t\t<a href='"+filePath+"'>"+audioName+"</a>\n" +
                "\t\t\t\t\t</div>\n" +
                "\t\t\t\t\t</div>\n" +
                "\t\t\t\t</li>\n" +
                "\t\t\t</ul>\n" +
                "\t\t</div>\n" +
                "\t</div>\n" +
                "</div>");
    }

    /**
     * Extraction runs asynchronously through ZipExtractorTask; the listener is attached before
     * execute so the finish event cannot be missed.
     */
    private void prepareJS(){
        copyAssetsFileToSDCard();
        ZipExtractorTask task = new ZipExtractorTask(YFileHelper.getUserDir() + "/" + "bar-ui.zip",
                YFileHelper.getUserDir(), mContext, true);
        task.setOnUnzipCompleteListener(new ZipExtractorTask.OnUnzipCompleteListener() {
            @Override
            public void onUnzipComplete() {
                // Page building and writing happen only here, after the bar-ui files are in the
                // user directory.
                innerGenerate(title, publisher, files);
                writeHtml();
                // The listener is optional; with none set, the page is still written.
                if(onGenerateCompleteListener != null)
                    onGenerateCompleteListener.onGenerateComplete();
            }
        });
        task.execute();
    }

    /**
     * Holds one listener at a time; each call to the setter replaces the previous one.
     */
    OnGenerateCompleteListener onGenerateCompleteListener;

    public interface OnGenerateCompleteListener{
        void onGenerateComplete();
    }

    public void setOnGenerateCompleteListener(OnGenerateCompleteListener onGenerateCompleteListener){
        this.onGenerateCompleteListener = onGenerateCompleteListener;
    }


    /**
     * 将assets文件夹中的文件复制到SDCard中
     */
    private void copyAssetsFileToSDCard() {
        // Copies in 1024-byte chunks until read returns 0 or -1. Exceptions are logged, not
        // rethrown, so prepareJS goes on to unzip whatever is on disk.
        InputStream is = null;
        OutputStream fos = null;
        try {
            fos = new FileOutputStream(YFileHelper.getUserDir() + "/" + "bar-ui.zip");
            is = mContext.getAssets().open("bar-ui.zip");
            if (fos != null && is != null) {
                byte[] buffer = new byte[1024];
                int lenght = is.read(buffer);
                while (lenght > 0) {
                    fos.write(buffer, 0, lenght);
                    lenght = is.read(buffer);
                }
                fos.flush();
            }
        } catch (Exception e) {
            YLog.e(e);
        } finally {
            try {
                is.close();
                fos.close();
            } catch (Exception e) {
                YLog.e(e);
            }
        }
    }


    public void writeHtml() {
        // Encodes with the platform default charset.
        FileUtils.createWriteFileContent(OrgNewContentHTML.GENERATE_FILE_NAME, sb.toString().getBytes());
    }



}
