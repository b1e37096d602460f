/*
 * Modal Swing dialog for an IntelliJ plugin that collects an SVN/GIT address, account and
 * password, a sign type, a scope, an output folder and a packing choice, then hands them to the
 * SignService singleton to sign. initDraw builds every widget, the constructor wires listeners and
 * defaults, and initField and setProject must be called with the map and project before OK is
 * pressed. onOK validates input, disables both buttons and queues a background task: run calls
 * checkSvnFile, copies the settings into SignService and calls sign, and onFinished shows the
 * popup. The mutable fields signType, selectedScope, packType, isSign and dialogMessage are shared
 * between the radio listeners, the task and the finish popup.
 */
package com.selnotix.kmss.plugin.dialog;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBScrollPane;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.selnotix.kmss.plugin.service.SignService;
import com.selnotix.kmss.plugin.util.SignRestServiceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 签名插件 主界面dialog
 *
 */
public class SignDialog extends JDialog {
    private static final Logger LOGGER = LogManager.getLogger(SignDialog.class);

    /**
     * Written by checkSvnFile and by the background run (copied from SignService), and read by
     * showFinishMessage and showMessage, whose popup depends on the substrings it contains.
     */
    private String dialogMessage; //需要弹窗的提示信息
    private JPanel contentPane;
    private JTextField svnAddr_F;
    private JTextField username_F;
    private JPasswordField passwd_F;
    private JCheckBox rememberPass;
    private JRadioButton signType1_F, signType2_F;
    /**
     * Holds "normal" or "special", kept in step with the radio buttons by SignTypeRadioListener;
     * checkSvnFile branches on it and SignService receives it unchanged.
     */
    private String signType;
    private JRadioButton scope1_F, scope2_F, scope3_F;
    /**
     * One of "files", "project" or "module", set from the scope radio buttons by RadioListener and
     * passed to SignService.setScope.
     */
    private String selectedScope;
    private JTextArea selectedFiles_F;
    private TextFieldWithBrowseButton imageFolder;
    private JRadioButton isSign_Y, isSign_N;
    /**
     * Sent to SignService as the string "true" or "false" through String.valueOf.
     */
    private boolean isSign = true;
    private JRadioButton packType0, packType1, packType2;
    /**
     * One of "none", "zip" or "war", set by PackTypeRadioListener or by initField and passed to
     * SignService.setPackType.
     */
    private String packType;

    private JButton buttonOK;
    private JButton buttonCancel;
    private JLabel statusJLabel;

    private Project project;
    /**
     * Supplied by initField; the signing task and checkSvnFile read its "selectFiles" entry and
     * cast it to VirtualFile[], so a non-null map must be set before OK is pressed.
     */
    private Map<String, Object> initDefaultParams;
    private static final String TOOL_WINDOW_ID = "发版签名";

    private Composite specialSignObject = null;
    /**
     * Remaining special-signing count filled in by callInterface; being static, one value is
     * shared by every SignDialog instance, and checkSvnFile refuses special signing while it is 0
     * or less.
     */
    private static int number = 0;//特殊签名剩余次数


    /**
     * Builds the widgets, then installs defaults and listeners; the dialog is modal, so showing it
     * blocks the caller until it is disposed.
     */
    public SignDialog() {
        // Must come first because it creates contentPane and every field that the following lines
        // touch; running any of them earlier would throw a NullPointerException.
        initDraw();
        setContentPane(contentPane);
        setModal(true);
        // Makes Enter anywhere in the dialog trigger OK, which runs the same onOK path as a click.
        getRootPane().setDefaultButton(buttonOK);

        selectedFiles_F.setEditable(false);
        statusJLabel.setForeground(Color.CYAN);
        buttonOK.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // Any exception escaping onOK (validation or task queuing) is only printed
                    // here, so the dialog stays open and usable.
                    onOK();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });

        buttonCancel.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        });

        // The listeners update isSign, signType, selectedScope and packType only on user clicks,
        // and setSelected fires no ActionEvent, so each string field is set by hand to match the
        // preselected button.
        isSign = true;
        signType1_F.setSelected(true);
        signType = "normal";
        // One listener instance is shared by both sign-type buttons; it decides what happened from
        // the text of the clicked button.
        SignTypeRadioListener signTypeRadioListener = new SignTypeRadioListener();
        signType1_F.addActionListener(signTypeRadioListener);
        signType2_F.addActionListener(signTypeRadioListener);
        scope2_F.setSelected(false);//默认不选中
        scope3_F.setSelected(false);//默认不选中
        scope1_F.setSelected(true);//默认选中
        // Must agree with scope1_F being selected, because RadioListener maps that button's text
        // to "files".
        selectedScope = "files";
        RadioListener radioListener = new RadioListener();
        scope1_F.addActionListener(radioListener);
        scope2_F.addActionListener(radioListener);
        scope3_F.addActionListener(radioListener);

        PackTypeRadioListener packTypeRadioListener = new PackTypeRadioListener();
        packType0.setSelected(true);
        // Must agree with packType0 being selected; initField may later overwrite both the field
        // and the selected button.
        packType = "none";
        packType0.addActionListener(packTypeRadioListener);
        packType1.addActionListener(packTypeRadioListener);
        packType2.addActionListener(packTypeRadioListener);

        // The window close box is routed to onCancel instead of the default hide, so closing,
        // Escape and Cancel all end in dispose.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                onCancel();
            }
        });

        // Escape is bound on the content pane for any focused descendant, so it closes the dialog
        // from any field.
        contentPane.registerKeyboardAction(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel();
            }
        }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);


        // The descriptor only satisfies the TextBrowseFolderListener constructor; actionPerformed
        // below is overridden and shows a JFileChooser instead.
        final FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFolderDescriptor();

        imageFolder.addBrowseFolderListener(new TextBrowseFolderListener(descriptor) {
            public void actionPerformed(ActionEvent e) {
                // 使用 JFileChooser 只允许选择文件夹
                JFileChooser fc = new JFileChooser();
                String current = imageFolder.getText();
                // Starts the chooser in the folder already typed, so repeated browsing opens where
                // the user last was.
                if (!current.isEmpty()) {
                    fc.setCurrentDirectory(new File(current));
                }
                fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                // The return value is ignored; cancelling leaves getSelectedFile null, which the
                // next line turns into an empty path.
                fc.showOpenDialog(getRootPane());

                File file = fc.getSelectedFile();
                // A trailing separator is appended, so choosing C:\out yields "C:\out\";
                // cancelling yields "" and clears the field, which onOK then rejects as an empty
                // output folder.
                String path = (file == null) ? "" : file.getAbsolutePath() + File.separator;
                // 将路径存储到项目配置，并设置到组件
                PropertiesComponent config = PropertiesComponent.getInstance(project);
                // Stored per project under "outPath" so the choice outlives this dialog; the empty
                // string is stored too when the chooser was cancelled.
                config.setValue("outPath", path);
                imageFolder.setText(path);
            }
        });

    }

    /**
     * 点击签名按钮，然后执行svn的相关操作，并签名
     *
     * @throws Exception
     */
    private void onOK() throws Exception {
        // Taken at the click, before validation, and later passed to SignService.setStartTime, so
        // the measured duration includes the time the task waits in the queue.
        long startTime = System.currentTimeMillis();
        // Each required field is checked in order and the first empty one stops OK with an error
        // popup; whitespace-only text counts as empty because of trim.
        if (null == svnAddr_F.getText() || svnAddr_F.getText().trim().length() == 0) {
            Messages.showErrorDialog(project, "SVN/GIT地址不能为空", "提示");
            return;
        }
        if (null == username_F.getText() || username_F.getText().trim().length() == 0) {
            Messages.showErrorDialog(project, "SVN/GIT账号不能为空", "提示");
            return;
        }
        // The password is read as a char array here on the UI thread and reused inside run for
        // SignService.setPassword.
        char[] passwordChar = passwd_F.getPassword();
        if (null == passwordChar || passwordChar.length == 0) {
            Messages.showErrorDialog(project, "SVN/GIT密码不能为空", "提示");
            return;
        }
        // The scope value comes from RadioListener and defaults to "files" in the constructor, so
        // this check only fails if that field has been cleared.
        if (null == selectedScope || selectedScope.trim().length() == 0) {
            Messages.showErrorDialog(project, "请选择 ‘选定范围’ ", "提示");
            return;
        }
        if (null == imageFolder.getText() || imageFolder.getText().trim().length() == 0) {
            Messages.showErrorDialog(project, "输出目录不能为空", "提示");
            return;
        }

        // Validation above runs before anything is queued, and signing happens in run() on a
        // background thread. OK and Cancel are disabled before the task is queued, and run() keeps
        // them off for the whole job and turns them back on along every exit path: a failed check,
        // an exception, or a normal finish.
        Task.Backgroundable task = new Task.Backgroundable(project, "Title") {
            // Executed on a background thread by ProgressManager; every exit from it ends by
            // re-enabling the buttons, and onFinished then shows dialogMessage.
            public void run(ProgressIndicator progressIndicator) {

                // Clears whatever status text an earlier run left on the label before the new run
                // starts.
                updateStatusJLabel("", Color.CYAN);
                // A null indicator is reported through reportNullIndicator, which sets the
                // message, re-enables the buttons and throws, so the rest of run is skipped.
                if (progressIndicator == null) {
                    reportNullIndicator();
                }

                try {
                    // The project's svnAddr property is saved next, before validation, so the
                    // address is kept even when checkSvnFile fails.
                    statusJLabel.setText("开始发版签名，当前项目：" + project.getName());
                    //保存svn地址
                    PropertiesComponent.getInstance(project).setValue("svnAddr", svnAddr_F.getText());
                    /*------1. 校验 svn --------*/
                    boolean checkResult = checkSvnFile();
                    // On failure dialogMessage already holds the reason from checkSvnFile; the
                    // label is cleared and the buttons turned back on before returning, and
                    // onFinished still runs and shows that reason.
                    if (checkResult) {
                        LOGGER.info("checkSvnFile pass");
                    } else {
                        updateStatusJLabel("");
                        setButtonsEnabled(true);
                        return;
                    }


                    /*------------2. 初始化参数---------------*/
                    //获取配置
                    LOGGER.info("SignService run start");
                    // The same singleton is configured by checkSvnFile, so each setter below
                    // overwrites values set there or by an earlier run.
                    SignService signService = SignService.getInstance();
                    // Clears the previous run's message so a sign call that sets none does not
                    // show stale text.
                    signService.dialogMessage = "";

                    signService.setStartTime(startTime);
                    // 状态显示在dialog内
                    signService.setStatusJLabel(statusJLabel);

                    signService.setNeedSign(String.valueOf(isSign));
                    signService.setUsername(username_F.getText());
                    signService.setRememberPass(rememberPass.isSelected());
                    signService.setPassword(new String(passwordChar));
                    signService.setSignFileOutputDir(imageFolder.getText());
                    signService.setScope(selectedScope);
                    signService.setPackType(packType);
                    signService.setSignType(signType);
                    // Throws if initField was never called; the outer catch turns that into the
                    // generic error message.
                    signService.setSelectFiles((VirtualFile[]) initDefaultParams.get("selectFiles"));
                    signService.setSvnAddr(svnAddr_F.getText());
                    signService.setProject(project);
                    signService.setProjectPath(project.getBasePath());

                    try {
                        LOGGER.info("SignService sign start");
                        signService.sign();
                        // The text left by sign becomes the popup content and the status text; its
                        // wording picks the popup type in showFinishMessage.
                        dialogMessage = signService.dialogMessage;

                        // A null color means cyan, but updateStatusJLabel turns the label red when
                        // the message contains "error" in any case.
                        updateStatusJLabel(dialogMessage, null);

                    } catch (Exception e) {
                        // Inner handler for failures inside sign itself; dialogMessage is replaced
                        // so the popup points to the log.
                        dialogMessage = "签名出错，详细信息请查看日志。";
                        LOGGER.info(" 签名出错" + e);
                        updateStatusJLabel("签名出错，请查看日志信息。", Color.red);
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Outer handler for failures while collecting or applying settings, such as a
                    // missing selectFiles entry.
                    dialogMessage = "签名出错，详细信息请查看日志。";
                    LOGGER.info(" 签名出错" + e);
                    updateStatusJLabel("签名出错，详细信息请查看日志。", Color.red);
                    e.printStackTrace();
                }

                LOGGER.info("SignService run end");

                // Reached after both success and caught failures, so the buttons come back on once
                // signing ends.
                setButtonsEnabled(true);
            }

            // Called by the IntelliJ task machinery on the UI thread after run returns, including
            // after the early return on a failed check.
            public void onFinished() {
                LOGGER.info("SignService onFinished start");

                // 弹窗显示内容
                showFinishMessage();

                LOGGER.info("SignService onFinished end");
            }

            // 进度参数为空时恢复按钮并抛出异常
            private void reportNullIndicator() {
                // The message is set before throwing so onFinished can show why nothing was
                // signed.
                dialogMessage = "签名出错，非法参数。";
                setButtonsEnabled(true);
                LOGGER.error("非法参数：" + String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null",
                        "progressIndicator", "com/selnotix/plugin/dialog/SignDialog", "run"));
                throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null",
                        "progressIndicator", "com/selnotix/plugin/dialog/SignDialog", "run"));
            }

        };
        // Disabled before queuing so a second click or Enter cannot start another task on the
        // shared SignService while this one is pending.
        setButtonsEnabled(false);
        // For a Task.Backgroundable this returns at once and run proceeds on a pooled thread with
        // a progress indicator.
        ProgressManager.getInstance().run(task);
    }

    /**
     * 签名前校验svn路径、svn账号、密码
     *
     * @return boolean
     */
    private boolean checkSvnFile() {
        // Starts as true, so special signing with a positive remaining count passes without any
        // remote check.
        boolean rtn = true;
        try {
            // For normal signing the SignService singleton receives the full set of settings and
            // performs the real check; its message is copied to dialogMessage.
            if ("normal".equals(signType)) {
                SignService signService = SignService.getInstance();
                signService.dialogMessage = "";
                signService.setStatusJLabel(statusJLabel);
                signService.setUsername(username_F.getText());
                signService.setNeedSign(String.valueOf(isSign));
                signService.setSvnAddr(svnAddr_F.getText());
                signService.setPassword(new String(passwd_F.getPassword()));
                signService.setRememberPass(rememberPass.isSelected());
                signService.setSignFileOutputDir(imageFolder.getText());
                signService.setScope(selectedScope);
                signService.setPackType(packType);
                signService.setSignType(signType);
                signService.setSelectFiles((VirtualFile[]) initDefaultParams.get("selectFiles"));
                signService.setProject(project);
                signService.setProjectPath(project.getBasePath());
                // The boolean from SignService decides whether run continues; dialogMessage
                // carries the explanation either way.
                rtn = signService.checkSvnFile();
                dialogMessage = signService.dialogMessage;
            } else if (number <= 0) {
                dialogMessage = "Error：次数小于1，特殊签名不能使用!";
                LOGGER.error("特殊签名 次数小于1，特殊签名不能使用!");
                return false;
            }
        } catch (Exception e) {
            // Any exception during the check becomes a failed check with an "Error" message rather
            // than stopping the task.
            dialogMessage = "Error：checkSvnFile 出错，详细信息请查看日志。";
            LOGGER.error("Error：checkSvnFile 出错：" + e);
            rtn = false;
        }
        return rtn;
    }

    /**
     * Every close route leads here; dispose releases the dialog's window resources.
     */
    private void onCancel() {
        this.dispose();
    }

    /**
     * 初始化控件值
     *
     * @param initDefaultParams 参数
     */
    public void initField(Map<String, Object> initDefaultParams) {
        // A null map leaves the fields empty and initDefaultParams null, so a later OK will fail
        // when reading selectFiles.
        if (initDefaultParams == null) {
            return;
        }
        this.initDefaultParams = initDefaultParams;
        // Absent keys become empty text; values that are present are cast to String, so other
        // types throw ClassCastException.
        svnAddr_F.setText(initDefaultParams.get("svnAddr") == null ? "" : (String) initDefaultParams.get("svnAddr"));
        username_F.setText(initDefaultParams.get("username") == null ? "" : (String) initDefaultParams.get("username"));
        imageFolder.setText(initDefaultParams.get("outputDir") == null ? "" : (String) initDefaultParams.get("outputDir"));
        selectedFiles_F.setText(initDefaultParams.get("selectFileShowName") == null ? "" : (String) initDefaultParams.get("selectFileShowName"));

        // 打包选项
        packType = initDefaultParams.get("packType") == null ? "none" : (String) initDefaultParams.get("packType");
        // Also covers a value that is present but empty according to StringUtil.isNull, forcing
        // the "none" default.
        if (StringUtil.isNull(packType)) {
            packType = "none";//默认值初始化
        }
        // Selects the button matching packType so the UI and the field agree; the ButtonGroup
        // clears the previous button.
        if ("none".equals(packType)) {
            packType0.setSelected(true);
        }
        if ("zip".equals(packType)) {
            packType1.setSelected(true);
        }
        if ("war".equals(packType)) {
            packType2.setSelected(true);
        }

        // 是否签名
        String isNeedSign = (String) initDefaultParams.get("isSign");

        // The value is cast to Boolean; a missing entry unticks the box, overriding the ticked
        // default set in initDraw.
        rememberPass.setSelected(initDefaultParams.get("rememberPass") == null ? false : (Boolean) initDefaultParams.get("rememberPass"));
        // The saved password is filled in only when the box is ticked; otherwise the password
        // field is blanked.
        if (rememberPass.isSelected()) {
            passwd_F.setText(initDefaultParams.get("password") == null ? "" : (String) initDefaultParams.get("password"));
        } else {
            passwd_F.setText("");
        }
    }


    /**
     * Must be set before OK or before special signing is chosen, because error popups, project
     * properties and the task all use it.
     */
    public void setProject(Project project) {
        this.project = project;
    }

    /**
     * Lays out a seven-row column: server fields, sign type, scope, output folder, packing,
     * buttons and the status label, each added with GridConstraints at its row index.
     */
    private void initDraw() {
        contentPane = new JPanel();

        // 最外侧主容器，7行
        contentPane.setLayout(new GridLayoutManager(7, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        // 服务器配置容器，4 行，每行二列。输入框左侧文本、输入框
        JPanel panel1 = new JPanel();
        // Four rows by two columns: label left, input right; the -1 gaps ask GridLayoutManager for
        // its default spacing.
        panel1.setLayout(new GridLayoutManager(4, 2, new Insets(2, 8, 2, 8), -1, -1, false, false));
        {
            // createFont returns null when the panel has no font, in which case the panel keeps
            // its current one.
            Font font = createFont("Microsoft YaHei UI", -1, 12, panel1.getFont());
            if (font != null) {
                panel1.setFont(font);
            }
        }
        contentPane.add(panel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        JLabel label1 = new JLabel();
        label1.setText("SVN/GIT地址：");
        panel1.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        svnAddr_F = new JTextField();
        svnAddr_F.setText("");
        // Preferred width 150 with no preferred height, and horizontal fill with WANT_GROW lets
        // the field widen with the dialog.
        panel1.add(svnAddr_F, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label2 = new JLabel();
        label2.setText("SVN/GIT账号：");
        panel1.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        username_F = new JTextField();
        panel1.add(username_F, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label3 = new JLabel();
        label3.setText("SVN/GIT密码：");
        panel1.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        passwd_F = new JPasswordField();
        panel1.add(passwd_F, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        rememberPass = new JCheckBox();
        rememberPass.setText("记住密码");
        // Ticked by default; initField later sets it from the "rememberPass" entry.
        rememberPass.setSelected(true);
        panel1.add(rememberPass, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        // 签名方式容器 1 行，四列。左侧文字右侧两个radiobutton
        JPanel panel2 = new JPanel();
        // One row by four columns: caption in column 0, the two sign-type buttons in columns 1 and
        // 2, column 3 empty.
        panel2.setLayout(new GridLayoutManager(1, 4, new Insets(3, 8, 8, 8), -1, -1, false, false));
        {
            Font font = createFont("Microsoft YaHei UI", -1, 12, panel2.getFont());
            if (font != null) {
                panel2.setFont(font);
            }
        }
        contentPane.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel2.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        JLabel label4 = new JLabel();
        label4.setText("签名方式：");
        panel2.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        signType1_F = new JRadioButton();
        signType1_F.setSelected(true);
        signType1_F.setText("普通签名");
        panel2.add(signType1_F, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        signType2_F = new JRadioButton();
        signType2_F.setText("特殊签名");
        panel2.add(signType2_F, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // Grouping makes the two sign-type buttons mutually exclusive; the same local variable is
        // reused for the next groups.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(signType1_F);
        buttonGroup.add(signType2_F);

        // 选定范围容器 2 行，四列。左侧文字右侧三个radiobutton
        JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(2, 4, new Insets(3, 8, 8, 8), -1, -1, false, false));
        {
            Font font = createFont("Microsoft YaHei UI", -1, 12, panel3.getFont());
            if (font != null) {
                panel3.setFont(font);
            }
        }
        contentPane.add(panel3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel3.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        JLabel label5 = new JLabel();
        label5.setText("选定范围：");
        panel3.add(label5, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        scope1_F = new JRadioButton();
        scope1_F.setText("选定的文件或文件夹");
        panel3.add(scope1_F, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        scope2_F = new JRadioButton();
        scope2_F.setText("选定的项目");
        panel3.add(scope2_F, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        scope3_F = new JRadioButton();
        scope3_F.setText("选定的模块");
        panel3.add(scope3_F, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // Scope buttons are exclusive; RadioListener reads their text, so changing these labels
        // changes the scope sent to SignService.
        buttonGroup = new ButtonGroup();
        buttonGroup.add(scope3_F);
        buttonGroup.add(scope2_F);
        buttonGroup.add(scope1_F);

        JLabel label6 = new JLabel();
        label6.setText("当前选定：");
        panel3.add(label6, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));

        final JBScrollPane jScrollPane1 = new JBScrollPane();
        // Spans columns 1 to 3 of the second row and may grow both ways, giving the read-only
        // selection list space to scroll.
        panel3.add(jScrollPane1, new GridConstraints(1, 1, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        selectedFiles_F = new JTextArea();
        // One visible row as preferred height; longer selection text scrolls inside the
        // JBScrollPane.
        selectedFiles_F.setRows(1);
        jScrollPane1.setViewportView(selectedFiles_F);

        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 2, new Insets(2, 8, 2, 8), -1, -1, false, false));
        {
            Font font = createFont("Microsoft YaHei UI", -1, 12, panel4.getFont());
            if (font != null) {
                panel4.setFont(font);
            }
        }
        contentPane.add(panel4, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel4.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        imageFolder = new TextFieldWithBrowseButton();
        // The browse field sits in column 1 and grows horizontally, while the caption added next
        // takes column 0.
        panel4.add(imageFolder, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        JLabel label7 = new JLabel();
        label7.setText("输出目录：");
        panel4.add(label7, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        // 打包选项 1 行，四列。左侧文字，右侧三个radiobutton
        JPanel panel5 = new JPanel();
        // One row by four columns: caption followed by the three packing choices.
        panel5.setLayout(new GridLayoutManager(1, 4, new Insets(2, 8, 2, 8), -1, -1, false, false));
        {
            Font font = createFont("Microsoft YaHei UI", -1, 12, panel4.getFont());
            if (font != null) {
                panel5.setFont(font);
            }
        }
        contentPane.add(panel5, new GridConstraints(4, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel5.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        JLabel label8 = new JLabel();
        label8.setText("打包选项：");
        panel5.add(label8, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        packType0 = new JRadioButton();
        packType0.setSelected(true);
        packType0.setText("不打包");
        panel5.add(packType0, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        packType1 = new JRadioButton();
        packType1.setAutoscrolls(false);
        packType1.setText("打包成ZIP");
        panel5.add(packType1, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        packType2 = new JRadioButton();
        packType2.setAutoscrolls(false);
        packType2.setText("打包成WAR");
        panel5.add(packType2, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        buttonGroup = new ButtonGroup();
        buttonGroup.add(packType0);
        buttonGroup.add(packType1);
        buttonGroup.add(packType2);

        final JPanel panel6 = new JPanel();
        // Row 5 holds a spacer and the button panel, so the spacer pushes OK and Cancel to the
        // right edge.
        panel6.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        contentPane.add(panel6, new GridConstraints(5, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final Spacer spacer2 = new Spacer();
        panel6.add(spacer2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null));
        final JPanel panel7 = new JPanel();
        // The true argument makes both columns the same width, so OK and Cancel get equal widths.
        panel7.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
        panel6.add(panel7, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        buttonOK = new JButton();
        buttonOK.setText("OK");
        panel7.add(buttonOK, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        buttonCancel = new JButton();
        buttonCancel.setText("Cancel");
        panel7.add(buttonCancel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));

        statusJLabel = new JLabel();

        statusJLabel.setForeground(Color.CYAN);
        statusJLabel.setText("");
        // Row 6, anchored left and fixed in size; text and color are changed later by
        // updateStatusJLabel and by SignService.
        contentPane.add(statusJLabel, new GridConstraints(6, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));

    }

    /**
     * 特殊签名按钮事件
     */
    private void callInterface() {
        // Runs when special signing is selected and needs the same three fields as onOK; if any is
        // empty the remaining count is not fetched and number keeps its old value.
        if (null == svnAddr_F.getText() || svnAddr_F.getText().trim().length() == 0) {
            Messages.showErrorDialog(project, "SVN/GIT地址不能为空！", "提示");
            return;
        }
        if (null == username_F.getText() || username_F.getText().trim().length() == 0) {
            Messages.showErrorDialog(project, "SVN/GIT账号不能为空！", "提示");
            return;
        }
        char[] passwordChar = passwd_F.getPassword();
        if (null == passwordChar || passwordChar.length == 0) {
            Messages.showErrorDialog(project, "SVN/GIT密码不能为空！", "提示");
            return;
        }
        // Calls the REST helper with the address; the returned map is read by key only.
        Map<String, Integer> map = SignRestServiceUtil.getSignRemainderTimes(svnAddr_F.getText());//调rest接口获取特殊签名剩余次数
        // A "102" key skips the count and shows the address-input error instead.
        if (!map.containsKey("102")) {
            // Prefers the "webService" value and otherwise takes "native"; for example {native=3}
            // sets number to 3 and the label to "特殊签名(剩余次数:3)".
            number = map.containsKey("webService") ? map.get("webService") : map.get("native");
            String text = "特殊签名(剩余次数:" + number + ")";
            signType2_F.setText(text);//设置剩余次数
            // Without a "webService" entry the count came from "native", and the user is told the
            // remote lookup failed even though the label was updated.
            if (!map.containsKey("webService")) {
                Messages.showErrorDialog(project, "从SCM获取特殊签名剩余次数失败，请检查网络！", "提示");
            }
        } else {
            Messages.showErrorDialog(project, "SVN/GIT地址输入有误！", "提示");
        }
    }


    /**
     * Returns the root panel built by initDraw, for callers that embed the form rather than show
     * the dialog.
     */
    public JComponent $$$getRootComponent$$$() {
        return contentPane;
    }

    // 给出Font定义，字体使用，优先使用给出的字体，同时判定字体是否可以正常显示内容，其次使用 默认字体
    private Font createFont(String fontName, int style, int size, Font defaultFont) {
        // Without a base font no replacement can be made, and callers treat null as "keep the
        // current font".
        if (defaultFont == null) {
            return null;
        }
        // The requested family is used only if it can draw both 'a' and '1'; otherwise the base
        // font's family is used.
        String resultName = fontName == null ? defaultFont.getName() : new Font(fontName, Font.PLAIN, 10).canDisplay('a') && new Font(fontName, Font.PLAIN, 10).canDisplay('1') ? fontName : defaultFont.getName();
        // Negative style or size falls back to the base font; for createFont(name, -1, 12, f) with
        // f plain at 13, the result is plain at size 12.
        return new Font(resultName, style >= 0 ? style : defaultFont.getStyle(), size >= 0 ? size : defaultFont.getSize());
    }

    /**
     * Sets isSign from the text of the selected button: "是" gives true, any other text gives
     * false.
     */
    private class SignRadioListener implements ActionListener {

        public void actionPerformed(ActionEvent actionEvent) {
            JRadioButton jRadioButton = (JRadioButton) actionEvent.getSource();
            if (jRadioButton.isSelected()) {
                if ("是".equals(jRadioButton.getText())) {
                    isSign = true;
                } else {
                    isSign = false;
                }
            }
        }

    }

    /**
     * Maps scope button text to the key SignService expects; any text other than the project and
     * module labels maps to "files".
     */
    private class RadioListener implements ActionListener {

        public void actionPerformed(ActionEvent actionEvent) {
            JRadioButton jRadioButton = (JRadioButton) actionEvent.getSource();
            if (jRadioButton.isSelected()) {
                if ("选定的项目".equals(jRadioButton.getText())) {
                    selectedScope = "project";
                } else if ("选定的模块".equals(jRadioButton.getText())) {
                    selectedScope = "module";
                } else {
                    selectedScope = "files";
                }
            }
        }
    }

    /**
     * Choosing special signing records "special" and immediately queries the remaining count;
     * choosing normal only records "normal".
     */
    private class SignTypeRadioListener implements ActionListener {

        public void actionPerformed(ActionEvent actionEvent) {
            JRadioButton jRadioButton = (JRadioButton) actionEvent.getSource();
            if (jRadioButton.isSelected()) {
                if ("普通签名".equals(jRadioButton.getText())) {
                    signType = "normal";
                } else {
                    signType = "special";
                    // Runs on each selection of the special button, so every switch to special
                    // makes another remote call and may show popups.
                    callInterface();
                }
            }
        }
    }

    /**
     * Maps packing button text to "none", "zip" or "war"; any text other than the first two maps
     * to "war".
     */
    private class PackTypeRadioListener implements ActionListener {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
            JRadioButton jRadioButton = (JRadioButton) actionEvent.getSource();
            if (jRadioButton.isSelected()) {
                if ("不打包".equals(jRadioButton.getText())) {
                    packType = "none";
                } else if ("打包成ZIP".equals(jRadioButton.getText())) {
                    packType = "zip";
                } else {
                    packType = "war";
                }
            }
        }
    }


    /**
     * 签名中，拦截签名、退出按钮，防止造成异常
     */
    private void setButtonsEnabled(boolean value) {
        // The null checks let this run even if called before initDraw has created the buttons.
        if (buttonOK != null) {
            buttonOK.setEnabled(value);
        }
        if (buttonCancel != null) {
            buttonCancel.setEnabled(value);
        }
    }

    /**
     * Sets the label text and color in one place and swallows any exception so a status update
     * cannot break the signing flow.
     */
    private void updateStatusJLabel(String msg, Color color) {
        try {
            // Empty or absent messages, as judged by StringUtil.isNotNull, clear the label instead
            // of showing stale text.
            if (StringUtil.isNotNull(msg)) {
                statusJLabel.setText(msg);
            } else {
                statusJLabel.setText("");
            }
            // Cyan is the default color; a given color is used otherwise.
            if (color == null) {
                statusJLabel.setForeground(Color.CYAN);
            } else {
                statusJLabel.setForeground(color);
            }
            // Runs after the color was chosen, so any message containing "error" in any case ends
            // up red; for a null message this line throws and the catch below absorbs it after the
            // text was already cleared.
            if (msg.toLowerCase().contains("error")) {
                statusJLabel.setForeground(Color.red);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Shorthand for the default cyan color, still turned red for error messages.
     */
    private void updateStatusJLabel(String msg) {
        updateStatusJLabel(msg, null);
    }

    /**
     * 仅Windows系统下打开输出目录
     */
    private void showMessage() {
        // Opens the output folder in Windows Explorer after a completed run, quietly ignoring any
        // failure.
        try {
            // A "/" separator is taken as a non-Windows system, where explorer.exe does not exist,
            // so nothing is opened.
            if (File.separator.contains("/")) {
                //非windows系统
                return;
            }
            // Only the completion text "发版签名操作已完成" from SignService triggers opening the folder;
            // error or other messages do nothing.
            if (dialogMessage.contains("发版签名操作已完成")) {
                String cmd = "explorer.exe " + "\"" + imageFolder.getText() + "\"";
                Runtime.getRuntime().exec(cmd);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 弹窗展示签名结果
     */
    private void showFinishMessage() {
        // 弹窗展示标准化展示信息
        if (StringUtil.isNotNull(dialogMessage)) {
            // Three cases by message content: the completion text gives an OK/Cancel popup, text
            // containing "Error" gives an error popup, and anything else gives an info popup; an
            // empty message shows nothing.
            if (dialogMessage.contains("发版签名操作已完成")) {
                try {
                    // The hint is inserted before the closing html tag, so it only appears if the
                    // message is HTML ending in "</html>".
                    String message = dialogMessage.replace("</html>", "点击确定打开输出目录（仅限于Windows操作系统）</html>");
                    Icon informationIcon = Messages.getInformationIcon();
                    int flag = Messages.showOkCancelDialog(message, "提示", informationIcon);
                    // The OK choice returns 0 from showOkCancelDialog, and only then is Explorer
                    // launched on the output folder.
                    if (flag == 0) {
                        String cmd = "explorer.exe " + "\"" + imageFolder.getText() + "\"";
                        Runtime.getRuntime().exec(cmd);
                    }
                } catch (Exception ex) {

                    // If the popup or the Explorer launch throws, the plain message is still shown
                    // as an info popup.
                    Messages.showMessageDialog(project, dialogMessage, "提示", Messages.getInformationIcon());
                }
            } else if (dialogMessage.contains("Error")) {
                // Error messages are also written to the log at error level before the popup.
                LOGGER.error(dialogMessage);
                Messages.showErrorDialog(project, dialogMessage, "提示");
            } else {
                // Other messages, such as a refused or partial run, are logged at info level and
                // shown as plain information.
                LOGGER.info(dialogMessage);
                Messages.showMessageDialog(project, dialogMessage, "提示", Messages.getInformationIcon());
            }
        }
    }

    /**
     * 获取选中的第一个文件的路径：选中文件夹时返回文件夹路径，选中文件时返回文件所在目录
     */
    private String getFirstPath() {
        // Reads the same "selectFiles" entry as the signing task, so initField must have supplied
        // a non-null map.
        VirtualFile[] selectFiles = (VirtualFile[]) initDefaultParams.get("selectFiles");
        // A missing or empty selection gives the empty string.
        if (selectFiles != null && selectFiles.length > 0) {
            VirtualFile selectFile = selectFiles[0];
            String path = selectFile.getPath();
            System.out.println("path=" + path);
            File file = new File(path);
            // Only the first selected entry counts: a folder returns its own path, while a file
            // such as /a/b/c.txt returns /a/b.
            if (file.isDirectory()) {
                // Directories become a path.
                return file.getPath();
            }
            // 已选择文件改为文件所在目录
            return file.getParentFile().getPath();
        }
        return "";
    }
}
