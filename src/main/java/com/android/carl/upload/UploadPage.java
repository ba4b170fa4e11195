/*
 * Builds an HTML page for uploading files as one string. buildHtml joins a head, holding the
 * title, a UTF-8 meta tag and two scripts, with a body, holding a notice and a multipart form that
 * posts to /cmup/formdataw. Visible labels come from string resources through the context.
 * setTitle should be called before buildHtml, because a null title is concatenated as the text
 * "null".
 */
package com.android.carl.upload;

import android.content.Context;

import com.android.carl.Media.R;

public class UploadPage {
    /**
     * CRLF separates the script statements inside the generated page.
     */
    final String newline = "\r\n";
    String title;
    Context context;
    String formPath;

    public UploadPage(Context context) {
        this.context = context;
        this.formPath = "/f";
    }

    /**
     * A null value yields a bare input styled for file selection; otherwise the value is written
     * as a value attribute with larger, green styling. The output uses only double quotes, which
     * lets it sit inside the single-quoted JavaScript string built by appendScript.
     */
    private String buildInputTag(String type, String name, String value) {
        if (value == null) {
            return "<input type=" + "\"" + type + "\" " + " " + "name=" + "\"" + name + "\" " + "style = \"margin-left : 25px; margin-bottom : 25px;"
                    + "font-size:24px;height: 50px; padding-top:15px\"\"" + " >";
        }
        else {
            return "<input type=" + "\"" + type + "\" " + " " + "name=" + "\"" + name + "\" " + " value=" + "\"" + value + "\" "
                    + "style=\"margin-left:25px;margin-bottom :25px; background:#00ff00; font-size:38px\" >";
        }
    }

    private void appendScript(StringBuilder sb) {
        sb.append("<script language=\"JavaScript\">");
        sb.append(newline);

        // Each call of addFile appends another paragraph with a file input to the MyFile
        // paragraph. The added inputs are named "name", while the first one is named "Name".
        sb.append("function addFile(){");
        sb.append(newline);
        sb.append("var str = '");
        sb.append("<p>");
        sb.append(buildInputTag("file", "name", null));
        sb.append("<br><br></p>'");
        sb.append(newline);
        sb.append("document.getElementById('MyFile').insertAdjacentHTML(\"beforeEnd\",str)");
        sb.append(newline);
        sb.append("}");
        sb.append(newline);
        sb.append("</script>");

        // savepic creates an iframe named a1 that loads pic1.href, then retries itself by timeout
        // until document.all.a1 exists. Once it does, it opens the image in that frame, issues
        // SaveAs, and removes the frame.
        sb.append("<script language=\"JavaScript\">");
        sb.append("function     savepic()");
        sb.append("{");
        sb.append(newline);
        sb.append("if(document.all.a1==null){");
        sb.append("objIframe=document.createElement(\"IFRAME\");");
        sb.append("document.body.insertBefore(objIframe);");
        sb.append("objIframe.outerHTML=     ");
        sb.append("\"<iframe     name=a1     style='width:300;hieght:200'     src=\"+pic1.href+\"></iframe>\";");
        sb.append("re=setTimeout(\"savepic()\",1)");
        sb.append(newline);
        sb.append("}else{   clearTimeout(re);");
        sb.append(newline);
        sb.append("pic     =     window.open(pic1.href,\"a1\");");
        sb.append(newline);
        sb.append("pic.document.execCommand(\"SaveAs\");");
        sb.append(newline);
        sb.append("document.all.a1.removeNode(true)");
        sb.append(newline);
        sb.append("}}");
        sb.append(newline);
        sb.append("</script>");
    }

    private String buildForm() {
        // The multipart encoding is required for the browser to send the file contents, not just
        // the file names.
        String form = "<form action=\"/cmup/formdataw\" method=\"post\" enctype=\"multipart/form-data\" name=\"form1\">" + buildFormContents()
                + "</form>";

        return form;
    }

    private String buildFormContents() {
        String contents = "<P id=\"MyFile\" " + "style=\"margin-bottom:25px;\">" + buildInputTag("file", "Name", null) + "<br><br></P>" + "<br><br>"
                + "<input type=\"button\" value=\"" + context.getString(R.string.txt_add)
                + "\" onclick=\"addFile()\"  style=\"font-size:38px;margin-left:25px;\" >" + buildInputTag("submit", "submit",
                        context.getString(R.string.txt_submit));

        return contents;
    }

    private String buildNotice() {
        String notice = "<p>" + "<font size=\"8\">" + "<center>" + context.getString(R.string.txt_transfer_noto) + "</center>" + "</font>" + "</p>";

        return notice;
    }

    public String buildHtml() {
        String html = "<html>" + buildHead() + buildBody() + "</html>";

        return html;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String buildBody() {
        // The form sits inside a table row under the centred notice.
        String body = "<body>" + buildNotice() + "<table><tr>" + buildForm() + "</tr></table>" + "</body>";

        return body;
    }

    public String buildHead() {
        StringBuilder sb = new StringBuilder();
        sb.append("<head>");
        sb.append(buildTitle());
        sb.append(buildMetaTag());
        appendScript(sb);
        sb.append("</head>");

        return sb.toString();
    }

    public String buildMetaTag() {
        return "<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">";
    }

    public String buildTitle() {
        String title = "<title>" + this.title + "</title>";

        return title;
    }
}
