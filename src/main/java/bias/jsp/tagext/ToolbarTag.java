/*
 * Renders a fixed rich-text formatting toolbar into the JSP output: a style block, a table of
 * image buttons and a script that defines their handlers. The container sets the editor and
 * imageurl attributes, then doStartTag prints the markup from getData and lets the tag body
 * follow. Each visible button's onClick passes the string editor + "Frame" to a script function,
 * which resolves that name with eval and runs document.execCommand on the resulting window's
 * document. The page must therefore contain a frame reachable under that name. The markup is
 * rebuilt from the current field values on each call.
 */
package bias.jsp.tagext;

import jakarta.servlet.jsp.JspTagException;

/**
 * Body tag handler: doStartTag writes the toolbar, and the tag's body follows it in the page.
 */
public class ToolbarTag extends BIASBodyTagSupport
{
    private String type = null;
    public String getType()
    {
      return type;
    }
    public void setType(String value)
    {
      this.type = value;
    }

    /**
    *
    * editor id; the toolbar buttons act on the frame named editor + "Frame"
    */
    private String editor = null;
    /**
     * Returns the id as it was set. The "Frame" suffix is added only inside the generated markup,
     * so an id of "body" makes the buttons target bodyFrame.
     */
    public String getEditor()
    {
      return editor;
    }
    /**
     * The value is placed verbatim inside single-quoted script strings. With "Frame" appended, it
     * must be a name the page's script can resolve to a window with an editable document.
     */
    public void setEditor(String value)
    {
      this.editor = value;
    }

    /**
    *
    * path to images. 
    */
    private String imageurl = null;
    /**
     * Maps an unset path to the empty string, so callers of this getter never receive null.
     */
    public String getImageurl()
    {
      if( imageurl!=null )
        return imageurl;
      else
        return "";
    }
    /**
     * Used as a prefix followed by a slash and an image file name. For example, "/img/editor"
     * gives src="/img/editor/bold.gif", while a value ending in a slash gives a doubled slash.
     */
    public void setImageurl(String value)
    {
      this.imageurl = value;
    }

    /**
     * The container calls this after the attribute setters, so editor and imageurl already hold
     * their page values here. It prints the toolbar at the tag's position and returns
     * EVAL_BODY_INCLUDE, so the body is then evaluated straight into the same output.
     */
    public int doStartTag() throws JspTagException 
    {
      try
      {
        // getData builds the whole markup as one string, so the toolbar goes to the page's current
        // writer in a single print.
        pageContext.getOut().print( getData() );
      }
      catch(Exception ex)
      {
        // Any exception from building or writing the markup is handed to the inherited error
        // handler instead of propagating. If that handler returns normally, the body is still
        // included afterwards.
        error(ex, true);
      }
      return EVAL_BODY_INCLUDE;
    }

    /**
     * Public entry point for the markup, usable without writing it to the page; it always returns
     * the standard toolbar.
     */
    public String getData()
    {
      return getDataForStandardToolbar();
    }

    /**
     * The style rules give each button a border in the table's background color #D6D3CE, so
     * buttons look flat until selOn darkens the border and tints the background on hover. selDown
     * and selUp switch between the pressed and hover tints, and selOff restores the flat look when
     * the pointer leaves.
     */
    private String getDataForStandardToolbar()
    {
      // Buttons and handlers are paired by name: each img calls one do* function with the quoted
      // frame name, and that function runs one execCommand (bold, italic, underline, justify left,
      // center or right, ordered or unordered list, create link, or horizontal rule). For editor
      // "notes" and imageurl "/i", the Bold button renders src="/i/bold.gif" and
      // onClick="doBold('notesFrame')". The color buttons and the mode-toggle table sit inside
      // HTML comments, and their functions sit inside script comments, so browsers neither show
      // nor define them.
      return "" +
        "               <style>\n" +
        "                          .butClass\n" +
        "                          {\n" +
        "                            border: 1px solid;\n" +
        "                            border-color: #D6D3CE;\n" +
        "                          }\n" +
        "                          .tdClass\n" +
        "                          {\n" +
        "                            padding-left: 3px;\n" +
        "                            padding-top:3px;\n" +
        "                          }\n" +
        "                </style> \n" +
        "                <table id=\"tblCtrls\" width=\"415px\" height=\"30px\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"#D6D3CE\">\n" +
        "                  <tr> \n" +
        "                    <td class=\"tdClass\"> \n" +
        "                      <img alt=\"Bold\" class=\"butClass\" src=\""+imageurl+"/bold.gif\" onMouseOver=\"selOn(this)\" onMouseOut=\"selOff(this)\" onMouseDown=\"selDown(this)\" onMouseUp=\"selUp(this)\" onClick=\"doBold('"+editor+"Frame')\"> \n" +
        "                      <img alt=\"Italic\" class=\"butClass\" src=\""+imageurl+"/italic.gif\" onMouseOver=\"selOn(this)\" onMouseOut=\"selOff(this)\" onMouseDown=\"selDown(this)\" onMouseUp=\"selUp(this)\" onClick=\"doItalic('"+editor+"Frame')\"> \n" +
        "                      <img alt=\"Underline\" class=\"butClass\" src=\""+imageurl+"/underline.gif\" onMouseOver=\"selOn(this)\" onMouseOut=\"selOff(this)\" onMouseDown=\"selDown(this)\" onMouseUp=\"selUp(this)\" onClick=\"doUnderline('"+editor+"Frame')\"> \n" +
        "                      <img alt=\"Left\" class=\"butClass\" src=\""+imageurl+"/left.gif\" onMouseOver=\"selOn(this)\" onMouseOut=\"selOff(this)\" onMouseDown=\"selDown(this)\" onMouseUp=\"selUp(this)\" onClick=\"doLeft('"+editor+"Frame')\"> \n" +
        "                      <img alt=\"Center\" class=\"butClass\" src=\""+imageurl+"/center.gif\" onMouseOver=\"selOn(this)\" onMouseOut=\"selOff(this)\" onMouseDown=\"selDown(this)\" onMouseUp=\"selUp(this)\" onClick=\"doCenter('"+editor+"Frame')\"> \n" +
        "                      <img alt=\"Right\" class=\"butClass\" src=\""+imageurl+"/right.gif\" onMouseOver=\"selOn(this)\" onMouseOut=\"selOff(this)\" onMouseDown=\"selDown(this)\" onMouseUp=\"selUp(this)\" onClick=\"doRight('"+editor+"Frame')\"> \n" +
        "                      <img alt=\"Ordered List\" class=\"butClass\" src=\""+imageurl+"/ordlist.gif\" onMouseOver=\"selOn(this)\" onMouseOut=\"selOff(this)\" onMouseDown=\"selDown(this)\" onMouseUp=\"selUp(this)\" onClick=\"doOrdList('"+editor+"Frame')\"> \n" +
        "                      <img alt=\"Bulleted List\" class=\"butClass\" src=\""+imageurl+"/bullist.gif\" onMouseOver=\"selOn(this)\" onMouseOut=\"selOff(this)\" onMouseDown=\"selDown(this)\" onMouseUp=\"selUp(this)\" onClick=\"doBulList('"+editor+"Frame')\"> \n" +
        "                      <!--\n" +
        "                      <img alt=\"Text Color\" class=\"butClass\" src=\""+imageurl+"/forecol.gif\" onMouseOver=\"selOn(this)\" onMouseOut=\"selOff(this)\" onMouseDown=\"selDown(this)\" onMouseUp=\"selUp(this)\" onClick=\"doForeCol('"+editor+"Frame')\"> \n" +
        "                      <img alt=\"Background Color\" class=\"butClass\" src=\""+imageurl+"/bgcol.gif\" onMouseOver=\"selOn(this)\" onMouseOut=\"selOff(this)\" onMouseDown=\"selDown(this)\" onMouseUp=\"selUp(this)\" onClick=\"doBackCol('"+editor+"Frame')\"> \n" +
        "                      -->\n" +
        "                      <img alt=\"Hyperlink\" class=\"butClass\" src=\""+imageurl+"/link.gif\" onMouseOver=\"selOn(this)\" onMouseOut=\"selOff(this)\" onMouseDown=\"selDown(this)\" onMouseUp=\"selUp(this)\" onClick=\"doLink('"+editor+"Frame')\"> \n" +
        "                      <img alt=\"Horizontal Rule\" class=\"butClass\" src=\""+imageurl+"/rule.gif\" onMouseOver=\"selOn(this)\" onMouseOut=\"selOff(this)\" onMouseDown=\"selDown(this)\" onMouseUp=\"selUp(this)\" onClick=\"doRule('"+editor+"Frame')\">\n" +
        "                    </td>\n" +
        "                </tr>\n" +
        "              </table>\n" +
        "              <!--\n" +
        "              <table width=\"415px\" height=\"30px\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\" bgcolor=\"#D6D3CE\">\n" +
        "                <tr>\n" +
        "                  <td>\n" +
        "                    <img id=\"toggleBut\" alt=\"Toggle Mode (to code)\" class=\"butClass\" src=\""+imageurl+"\\toggle.gif\" onMouseOver=\"selOn(this)\" onMouseOut=\"selOff(this)\" onMouseDown=\"selDown(this)\" onMouseUp=\"selUp(this)\" onClick=\"doToggleView('"+editor+"Frame')\">\n" +
        "                  </td>\n" +
        "                </tr>\n" +
        "              </table>\n" +
        "              -->\n" +
        "            <script>\n" +
        "                          function closeWindows()\n" +
        "                          {\n" +
        "                                if(colorWin)\n" +
        "                                        colorWin.close();\n" +
        "                                if(imageWin)\n" +
        "                                        imageWin.close();\n" +
        "                          }\n" +
        "                          function selOn(ctrl)\n" +
        "                          {\n" +
        "                                ctrl.style.borderColor = '#000000';\n" +
        "                                ctrl.style.backgroundColor = '#B5BED6';\n" +
        "                                ctrl.style.cursor = 'hand';\n" +
        "                          }\n" +
        "                          function selOff(ctrl)\n" +
        "                          {\n" +
        "                                ctrl.style.borderColor = '#D6D3CE';\n" +
        "                                ctrl.style.backgroundColor = '#D6D3CE';\n" +
        "                          }\n" +
        "                          function selDown(ctrl)\n" +
        "                          {\n" +
        "                                ctrl.style.backgroundColor = '#8492B5';\n" +
        "                          }\n" +
        "                          function selUp(ctrl)\n" +
        "                          {\n" +
        "                                ctrl.style.backgroundColor = '#B5BED6';\n" +
        "                          }\n" +
        "                          function doBold(editor)\n" +
        "                          {\n" +
        "                                eval(editor).document.execCommand('bold', false, null);\n" +
        "                          }\n" +
        "                          function doItalic(editor)\n" +
        "                          {\n" +
        "                                eval(editor).document.execCommand('italic', false, null);\n" +
        "                          }\n" +
        "                          function doUnderline(editor)\n" +
        "                          {\n" +
        "                                eval(editor).document.execCommand('underline', false, null);\n" +
        "                          }\n" +
        "                          function doLeft(editor)\n" +
        "                          {\n" +
        "                            eval(editor).document.execCommand('justifyleft', false, null);\n" +
        "                          }\n" +
        "                          function doCenter(editor)\n" +
        "                          {\n" +
        "                            eval(editor).document.execCommand('justifycenter', false, null);\n" +
        "                          }\n" +
        "                          function doRight(editor)\n" +
        "                          {\n" +
        "                            eval(editor).document.execCommand('justifyright', false, null);\n" +
        "                          }\n" +
        "                          function doOrdList(editor)\n" +
        "                          {\n" +
        "                            eval(editor).document.execCommand('insertorderedlist', false, null);\n" +
        "                          }\n" +
        "                          function doBulList(editor)\n" +
        "                          {\n" +
        "                            eval(editor).document.execCommand('insertunorderedlist', false, null);\n" +
        "                          }\n" +
        "            //********************************** NOT DONE YET ********************************************************\n"+
        "            //              function doForeCol()\n" +
        "            //              {\n" +
        "            //                var left = (screen.availWidth/2) - (293/2);\n" +
        "            //                var top = (screen.availHeight/2) - (100/2);\n" +
        "            //                closeWindows();\n" +
        "            //                document.all.__data.value = 'foreColor';\n" +
        "            //                colorWin = window.open(\"colors.html\", 'colors', 'scrollbars=0, toolbar=0, statusbar=0, width=293, height=100, left='+left+', top='+top);\n" +
        "            //              }\n" +
        "            //              function doBackCol()\n" +
        "            //              {\n" +
        "            //                var left = (screen.availWidth/2) - (293/2);\n" +
        "            //                var top = (screen.availHeight/2) - (100/2);\n" +
        "            //                closeWindows();\n" +
        "            //                document.all.__data.value = 'backColor';\n" +
        "            //                colorWin = window.open('colors.html', 'colors', 'scrollbars=0, toolbar=0, statusbar=0, width=293, height=100, left='+left+', top='+top);\n" +
        "            //              }\n" +
        "                          function doLink(editor)\n" +
        "                          {\n" +
        "                            eval(editor).document.execCommand('createlink');\n" +
        "                          }\n" +
        "                          function OpenWin(URL, winName, width, height, scroll)\n" +
        "                          {\n" +
        "                                  var winLeft = (screen.width - width) / 2;\n" +
        "                                var winTop = (screen.height - height) / 2;\n" +
        "                                winData = 'height='+height+',width='+width+',top='+winTop+',left='+winLeft+',scrollbars='+scroll+',resizable';\n" +
        "                                win = window.open(URL, winName, winData);\n" +
        "                                if (parseInt(navigator.appVersion) >= 4) { win.window.focus(); }\n" +
        "                          }\n" +
        "                          function doRule(editor)\n" +
        "                          {\n" +
        "                            eval(editor).document.execCommand('inserthorizontalrule', false, null);\n" +
        "                          }\n" +
        "              //********************************** NOT DONE YET ********************************************************\n"+
        "              //            function doFont(fName)\n" +
        "              //            {\n" +
        "              //              if(fName != '')\n" +
        "              //                iView.document.execCommand('fontname', false, fName);\n" +
        "              //            }\n" +
        "              //            function doSize(fSize)\n" +
        "              //            {\n" +
        "              //              if(fSize != '')\n" +
        "              //                iView.document.execCommand('fontsize', false, fSize);\n" +
        "              //            }\n" +
        "              //            function doHead(hType)\n" +
        "              //            {\n" +
        "              //              if(hType != '')\n" +
        "              //              {\n" +
        "              //                iView.document.execCommand('formatblock', false, hType);\n" +
        "              //              }\n" +
        "              //            }\n" +
        "              //            function doToggleView(editor)\n" +
        "              //            {\n" +
        "              //              if(document.all.toggleBut.alt == \"Toggle Mode (to code)\")\n" +
        "              //              {\n" +
        "              //                iHTML = eval(editor).document.body.innerHTML;\n" +
        "              //                eval(editor).document.body.innerText = iHTML;\n" +
        "              //                document.all.toggleBut.alt = \"Toggle Mode (to WYSIWYG)\";\n" +
        "              //                // Hide all controls\n" +
        "              //                tblCtrls.style.display = 'none';\n" +
        "              //                eval(editor).focus();\n" +
        "              //              }\n" +
        "              //              else\n" +
        "              //              {\n" +
        "              //                iText = eval(editor).document.body.innerText;\n" +
        "              //                eval(editor).document.body.innerHTML = iText;\n" +
        "              //                document.all.toggleBut.alt = \"Toggle Mode (to code)\";\n" +
        "              //                // Show all controls\n" +
        "              //                tblCtrls.style.display = 'inline';\n" +
        "              //                eval(editor).focus();\n" +
        "              //              }\n" +
        "              //            }\n" +
        "            </script>";
    }
}
