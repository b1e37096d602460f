/*
 * Builds a Swing panel that shows file comparison results in a five-column table (module, name,
 * path, comparison result, action) inside a titled border, along with a module label and merge and
 * cancel buttons that callers reach through getters. A right-click menu on the table or its header
 * can mark the action column of the selected rows and select all rows. The same menu can narrow
 * the visible rows through one shared Filter installed on the table's row sorter. A double-click,
 * or the menu's open item, looks up a row's CompareFile in the modules map, which has to be set
 * with setModules first. It then starts the IDEA executable's diff command on the source and
 * target files as a separate process.
 */
package com.selnotix.kmss.plugin.view;

import com.intellij.openapi.ui.Messages;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.selnotix.kmss.plugin.model.CompareFile;
import com.selnotix.kmss.plugin.model.CompareModule;
import com.selnotix.kmss.plugin.util.FileUtil;
import com.selnotix.kmss.plugin.util.RunExecUtil;
import com.selnotix.kmss.util.StringUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 比对结果列表JTable
 */
public class FileListTable extends JPanel {

    /**
     * Logs missing modules or files, the diff command line at debug level, and failures to start
     * the diff.
     */
    private static final Logger LOGGER = LogManager.getLogger(FileListTable.class);

    // 当前比对的模块信息
    private Map<String, CompareModule> modules;

    /**
     * openDiff looks rows up in this map, so it has to be set before any row is opened; a null map
     * makes that lookup throw, and openDiff's catch then shows the generic error dialog.
     */
    public void setModules(Map<String, CompareModule> modules){
        this.modules = modules;
    }

    /**
     * 文件比较表格
     */
    private JPanel fileListJPanel = new JPanel();
    /**
     * Starts with empty text; the caller fills it in through getModuleInfojLabel.
     */
    private JLabel moduleInfojLabel;
    /**
     * No listener is attached in this class; the caller wires the merge action through
     * getButtonDo.
     */
    private JButton buttonDo;
    /**
     * Table model that holds the row data and the longValues samples read by initColumnSizes.
     */
    private SelnotixTable selnotixTable_files;
    private JTable fileTable;
    private JButton buttonCancel;
    // idea程序路径
    private String ideaPath;
    /**
     * Preferred path to the IDEA executable; openDiff falls back to FileUtil.getIdeaPath when this
     * is null-like or points to no existing file.
     */
    public void setIdeaPath(String ideaPath){
        this.ideaPath = ideaPath;
    }

    /**
     * When true, initColumnSizes prints each measured header and cell width.
     */
    private boolean DEBUG = false;

    /**
     * A single menu instance shared by the table and header listeners, so both show the same
     * items.
     */
    private JPopupMenu m_popupMenu;


    // 构造方法
    public FileListTable(String title, Object[][] data) {
        // A one-cell GridLayout lets the single inner panel fill this whole component.
        super(new GridLayout(1, 0));
        // Three rows by two columns: row 0 holds the label and module info, row 1 holds the button
        // bar in column 1, and row 2 holds the table spanning both columns; -1 gaps use the layout
        // defaults.
        GridLayoutManager gridLayoutManager_jPanel1 = new GridLayoutManager(3,2,new Insets(2,8,2,8),-1,-1,false,false);
        fileListJPanel.setLayout(gridLayoutManager_jPanel1);

        // An etched titled border that carries the caller's title; null font and colour keep the
        // look-and-feel defaults.
        fileListJPanel.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createEtchedBorder(), title, TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION,
                null, null));

        // 模块信息
        final JLabel jLabel1 = new JLabel();
        jLabel1.setText("升级模块：");
        // The caption stays at its fixed preferred size in row 0, column 0.
        fileListJPanel.add(jLabel1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        moduleInfojLabel = new JLabel();
        moduleInfojLabel.setText("");
        // Given a 500-pixel preferred width and allowed to grow horizontally, so long module text
        // has room.
        fileListJPanel.add(moduleInfojLabel, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED,
                null, new Dimension(500, -1), null));

        // The nested panel in row 1, column 1 lays out a spacer followed by the button bar.
        final JPanel jPanel1 = new JPanel();
        jPanel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        fileListJPanel.add(jPanel1, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_SOUTHWEST,
                GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                null, null, null));

        // 插入空组件填充位置
        final Spacer spacer1 = new Spacer();
        // The spacer wants to grow, which pushes the button bar to the right end of the row.
        jPanel1.add(spacer1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_SOUTHWEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                null, null, null));
        final JPanel jPanel2 = new JPanel();
        // The fifth argument (true) makes both columns the same width, so the two buttons come out
        // equally wide.
        jPanel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, true, false));
        jPanel1.add(jPanel2, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_SOUTHWEST,
                GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                null, null, null));

        // 确认按钮
        buttonDo = new JButton();
        buttonDo.setText("执行合并");
        jPanel2.add(buttonDo, new GridConstraints(0, 0, 1, 1, 22,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        // 取消按钮
        buttonCancel = new JButton();
        buttonCancel.setText("取消");
        jPanel2.add(buttonCancel, new GridConstraints(0, 1, 1, 1, 22,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));

        // 列表表格
        final String[] columnNames = {"　　模块　　", "　　名称　　",
                "　　　　　　　　　　　　　　　　　文件路径　　　　　　　　　　　　　　　　　", "比对结果", "执行操作" };
        // Sample cell values that initColumnSizes measures; the headers are padded with full-width
        // spaces, so the header width decides most columns, and the path column most of all.
        final Object[] longValues = {"模块", "名称","文件路径", "比对结果","执行操作"};
        this.selnotixTable_files = new SelnotixTable(columnNames, data, longValues,"");
        // 创建表格
        fileTable = new JTable(selnotixTable_files);
        // The preferred viewport of 1920 by 500 pixels sets how big the scroll pane asks to be.
        fileTable.setPreferredScrollableViewportSize(new Dimension(1920, 500));
        // The table paints the whole viewport height, so clicks below the last row still reach the
        // table's mouse listener, where rowAtPoint returns -1.
        fileTable.setFillsViewportHeight(true);
        //表格设置多行选中
        fileTable.setRowSelectionAllowed(true);
        // Lets the popup actions work on any mix of selected rows.
        fileTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        // 表格对结果进行过滤
        filter = new Filter();
        // Once a sorter is installed, view rows can differ from model rows; JTable.getValueAt and
        // setValueAt take view indices and convert them, so the indices from rowAtPoint and
        // getSelectedRows stay consistent.
        TableRowSorter<TableModel> sorter = new TableRowSorter<>(fileTable.getModel());
        // The same Filter instance is kept in a field so that menu items can later change its
        // prefix.
        sorter.setRowFilter(filter);
        fileTable.setRowSorter(sorter);
        //Create the scroll pane and add the table to it.
        final JScrollPane scrollPane = new JScrollPane(fileTable);
        // 初始化列宽
        this.initColumnSizes(fileTable);
        // The menu has to exist before the listeners below can show it.
        createPopupMenu();
        //添加鼠标双击/右击监听
        fileTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt){
                // Clicks are routed through the shared handler for both right-clicks and
                // double-clicks.
                jTable1MouseClicked(evt);
            }
        });
        // Right-clicks on the header open the same menu, so the menu is available from the header too.
        fileTable.getTableHeader().addMouseListener(new MouseAdapter(){
            public void mouseClicked(MouseEvent evt){
                if (evt.getButton() == MouseEvent.BUTTON3) {
                    m_popupMenu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        });
        // 设置第4列显示右键操作提示
        setUpViewColumn(fileTable, fileTable.getColumnModel().getColumn(3));
        // The scroll pane sits in row 2 and spans both columns, under the label and button rows.
        fileListJPanel.add(scrollPane, new GridConstraints(2, 0, 1, 2, GridConstraints.ANCHOR_SOUTHWEST,
                GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK,
                null, null, null));
        // The inner panel is the only child of this panel.
        add(fileListJPanel);
    }

    /**
     * 设置列宽
     * @param table
     */
    private void initColumnSizes(JTable table) {
        // The model must be a SelnotixTable, and longValues must have one entry per sized column in
        // column order.
        SelnotixTable model = (SelnotixTable)table.getModel();
        TableColumn column = null;
        Component comp = null;
        int headerWidth = 0;
        int cellWidth = 0;
        Object[] longValues = model.longValues;
        TableCellRenderer headerRenderer =
                table.getTableHeader().getDefaultRenderer();
        // Sizing only runs when the model has rows; otherwise every column keeps its default
        // width. The loop covers columns 0 to 3, so the action column always keeps its default
        // width.
        if(model.getRowCount()>0){
            for (int i = 0; i < 4; i++) {
                column = table.getColumnModel().getColumn(i);

                // Measures the header with a null table at cell 0,0; only the preferred width of
                // the header value matters here.
                comp = headerRenderer.getTableCellRendererComponent(
                        null, column.getHeaderValue(),
                        false, false, 0, 0);
                headerWidth = comp.getPreferredSize().width;

                // Renders the sample value for column i with that column class's default renderer,
                // to estimate how wide a typical cell is.
                comp = table.getDefaultRenderer(model.getColumnClass(i)).
                        getTableCellRendererComponent(
                                table, longValues[i],
                                false, false, 0, i);
                cellWidth = comp.getPreferredSize().width;

                if (DEBUG) {
                    System.out.println("Initializing width of column "
                            + i + ". "
                            + "headerWidth = " + headerWidth
                            + "; cellWidth = " + cellWidth);
                }

                // Takes the wider of the two, e.g. a 120-pixel header and a 40-pixel sample give a
                // preferred width of 120.
                column.setPreferredWidth(Math.max(headerWidth, cellWidth));
            }
        }

    }

    /**
     * Replaces the given column's renderer with a plain renderer that carries a tooltip; the
     * constructor passes column 3, the comparison result column.
     */
    public void setUpViewColumn(JTable table, TableColumn sportColumn) {
        //Set up tool tips
        DefaultTableCellRenderer renderer =
                new DefaultTableCellRenderer();
        renderer.setToolTipText("右键可操作列表");
        sportColumn.setCellRenderer(renderer);
    }

    /**
     * Create the GUI and show it.  For thread safety,
     * this method should be invoked from the
     * event dispatch thread.
     */
    private static void createAndShowGUI() {
        //Create and set up the window.
        JFrame frame = new JFrame("TableRenderDemo");
        // Closing the window ends the JVM, which only fits this standalone demo.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        // Builds the panel with null data just to show the layout.
        FileListTable newContentPane = new FileListTable("升级列表", null);
        // Content panes must be opaque, or the frame background shows through.
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }

    /**
     * 创建右键选项菜单
     */
    private void createPopupMenu(){
        // 弹出菜单
        m_popupMenu = new JPopupMenu();

        // 打开比对
        JMenuItem openFileMenItem = new JMenuItem();
        // Opens the diff for the first selected view row; getSelectedRow gives -1 when nothing is
        // selected.
        openFileMenItem.setText("打开文件");
        openFileMenItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                openDiff(fileTable.getSelectedRow());
            }
        });
        //为弹出菜单添加子项
        m_popupMenu.add(openFileMenItem);

        // 全部选择
        JMenuItem selectAllMenItem = new JMenuItem();
        selectAllMenItem.setText("全部选择");
        selectAllMenItem.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Selects every row currently visible through the filter.
                fileTable.selectAll();
            }
        });
        //为弹出菜单添加子项
        m_popupMenu.add(selectAllMenItem);

        // 设置执行操作
        JMenu setAct = new JMenu("标记执行操作");
        // 暂不处理
        JMenuItem noAct = new JMenuItem();
        // Writes a full-width space into the action column as the "not set" marker, which the
        // "(未设置)" action filter later matches by prefix.
        noAct.setText("暂不处理");
        noAct.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if(fileTable.getSelectedRows().length>-1){
                    // Selected rows are view indices; setValueAt converts them to model rows, so
                    // marking works correctly while a filter is active.
                    int[] selectedrows=fileTable.getSelectedRows();
                    for (int i = 0; i < selectedrows.length; i++) {
                        fileTable.setValueAt("　",selectedrows[i],4);
                    }
                }
            }
        });
        //为弹出菜单添加子项
        setAct.add(noAct);

        // 设置操作1
        JMenuItem act1 = new JMenuItem();
        act1.setText("保留");
        act1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if(fileTable.getSelectedRows().length>-1){
                    int[] selectedrows=fileTable.getSelectedRows();
                    for (int i = 0; i < selectedrows.length; i++) {
                        // Column 4 is the action column, which the action filters read.
                        fileTable.setValueAt("保留",selectedrows[i],4);
                    }
                }
            }
        });
        //为弹出菜单添加子项
        setAct.add(act1);

        // 设置操作2
        JMenuItem act2 = new JMenuItem();
        act2.setText("覆盖");
        act2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                if (fileTable.getSelectedRows().length > -1) {
                    int[] selectedrows = fileTable.getSelectedRows();
                    for (int i = 0; i < selectedrows.length; i++) {
                        // Same marking loop as the previous item, with the overwrite value.
                        fileTable.setValueAt("覆盖", selectedrows[i], 4);
                    }
                }
            }
        });
        //为弹出菜单添加子项
        setAct.add(act2);

        //为弹出菜单添加菜单子项
        m_popupMenu.add(setAct);
        // 过滤功能实现：按比对结果过滤
        JMenu filterByResult = new JMenu("比较结果过滤");
        // 全部显示
        JMenuItem resultAll = new JMenuItem();
        resultAll.setText("全部显示");
        resultAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // An empty prefix turns filtering off and shows all rows.
                filter.swapPrefix("");
                // The sorter only re-runs the filter when told to; without this call, the view
                // keeps showing the old set of rows.
                fileTable.getRowSorter().allRowsChanged();
            }
        });
        //为弹出菜单添加子项
        filterByResult.add(resultAll);
        // 只显示匹配结果为"已被项目修改"列表
        JMenuItem result1 = new JMenuItem();
        result1.setText("已被项目修改");
        result1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Only one prefix is active at a time, so this replaces any choice made earlier
                // from the action submenu.
                filter.swapPrefix("已被项目修改");
                fileTable.getRowSorter().allRowsChanged();
            }
        });
        //为弹出菜单添加子项
        filterByResult.add(result1);
        // 只显示匹配结果为"已被产品修改"列表
        JMenuItem result2 = new JMenuItem();
        result2.setText("已被产品修改");
        result2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filter.swapPrefix("已被产品修改");
                fileTable.getRowSorter().allRowsChanged();
            }
        });
        //为弹出菜单添加子项
        filterByResult.add(result2);
        // 只显示匹配结果为"冲突"列表
        JMenuItem result3 = new JMenuItem();
        result3.setText("冲突");
        result3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The Filter tests both the result and the action columns, so this keeps any row
                // whose result or action starts with this text.
                filter.swapPrefix("冲突");
                fileTable.getRowSorter().allRowsChanged();
            }
        });
        //为弹出菜单添加子项
        filterByResult.add(result3);
        // 只显示匹配结果为"上次已合并"列表
        JMenuItem result4 = new JMenuItem();
        result4.setText("上次已合并");
        result4.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filter.swapPrefix("上次已合并");
                fileTable.getRowSorter().allRowsChanged();
            }
        });
        //为弹出菜单添加子项
        filterByResult.add(result4);
        // 子菜单添加到主菜单
        m_popupMenu.add(filterByResult);

        // 过滤功能实现：按执行操作过滤
        JMenu filterByAction = new JMenu("执行操作过滤");
        // 全部
        JMenuItem actionAll = new JMenuItem();
        actionAll.setText("全部显示");
        actionAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Same reset as the result submenu's "show all", because both submenus share one
                // filter.
                filter.swapPrefix("");
                fileTable.getRowSorter().allRowsChanged();
            }
        });
        //为弹出菜单添加子项
        filterByAction.add(actionAll);
        // 只显示操作模板为空列表
        JMenuItem action1 = new JMenuItem();
        action1.setText("(未设置)");
        action1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The full-width space prefix keeps rows still marked with the "not set" value, as
                // well as any row whose result starts with that character.
                filter.swapPrefix("　");
                fileTable.getRowSorter().allRowsChanged();
            }
        });
        //为弹出菜单添加子项
        filterByAction.add(action1);
        // 只显示操作为"保留"列表
        JMenuItem action2 = new JMenuItem();
        action2.setText("保留");
        action2.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Keeps a row whose action is "保留", whatever its comparison result is.
                filter.swapPrefix("保留");
                fileTable.getRowSorter().allRowsChanged();
            }
        });
        //为弹出菜单添加子项
        filterByAction.add(action2);
        // 只显示操作为"覆盖"列表
        JMenuItem action3 = new JMenuItem();
        action3.setText("覆盖");
        action3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                filter.swapPrefix("覆盖");
                fileTable.getRowSorter().allRowsChanged();
            }
        });
        //为弹出菜单添加子项
        filterByAction.add(action3);
        // 子菜单添加到主菜单
        m_popupMenu.add(filterByAction);
    }

    /**
     * 表格点击事件处理
     * @param evt 点击事件
     */
    private void jTable1MouseClicked(MouseEvent evt){
        // Every table click goes to the same handler, which tells right-clicks apart from
        // double-clicks.
        mouseRightButtonClick(evt);
    }

    /**
     * 鼠标右键/双击事件处理
     * @param evt
     */
    private void mouseRightButtonClick(java.awt.event.MouseEvent evt) {
        // BUTTON3 is the right mouse button; it opens the menu whatever the click count is.
        if (evt.getButton() == MouseEvent.BUTTON3) {
            //通过点击位置找到点击为表格中的行
            int focusedRowIndex = fileTable.rowAtPoint(evt.getPoint());
            // A right-click on the empty area below the rows still opens the menu there.
            if (focusedRowIndex == -1) {
                m_popupMenu.show(fileTable, evt.getX(), evt.getY());
                return;
            }
            // Right-clicking does not change the selection, so the menu actions act on whatever
            // rows were already selected.
            m_popupMenu.show(fileTable, evt.getX(), evt.getY());
        } else if(evt.getClickCount()==2){
            //通过点击位置找到点击为表格中的行
            int focusedRowIndex = fileTable.rowAtPoint(evt.getPoint());
            // Double-clicks on empty space are ignored.
            if (focusedRowIndex == -1) {
                return;
            }
            //将表格所选项设为当前双击的行
            fileTable.setRowSelectionInterval(focusedRowIndex, focusedRowIndex);
            // The row is selected first, so the diff and any following menu action point to the
            // same row.
            openDiff(focusedRowIndex);
        }
    }

    /**
     * 调用idea的diff命令进行文件比对
     * @param row
     */
    private String openDiff(int row){
        // Every return carries a message string, with empty meaning no message; both callers in
        // this class ignore the returned value.
        String error="";
        try{
            // Column 1 is read as the module key and column 2 as the file key; both reads use the
            // view row index, which JTable converts to the model row.
            String moduleKey = (String) fileTable.getValueAt(row, 1);
            String fileKey = (String) fileTable.getValueAt(row, 2);

            // Missing module or file keys are only logged and returned, without a dialog.
            if(!modules.containsKey(moduleKey)){
                LOGGER.error("模块不存在："+moduleKey);
                return "模块不存在："+moduleKey;
            }
            CompareModule moduleInfo = modules.get(moduleKey);

            Map<String, CompareFile> fileMap = moduleInfo.getFileMap();
            if(!fileMap.containsKey(fileKey)){
                LOGGER.error("文件不存在："+fileKey);
                return "文件不存在："+fileKey;
            }
            CompareFile compareFile = fileMap.get(fileKey);
            // The source is given as a path string and the target as a File; a missing file on
            // either side shows a dialog and stops before any process is started.
            if(compareFile.getSourceFullPath()==null || !new File(compareFile.getSourceFullPath()).exists()){
                Messages.showErrorDialog(fileListJPanel,"该新版本产品文件不存在, 无需比对","提示");
                return "该新版本产品文件不存在, 无需比对";
            }
            if(compareFile.getTargetFile()==null || !compareFile.getTargetFile().exists()){
                Messages.showErrorDialog(fileListJPanel,"目标项目文件不存在, 无需比对","提示");
                return "目标项目文件不存在, 无需比对";
            }
            File fileSource = new File(compareFile.getSourceFullPath());
            if(fileSource.exists()){
                // Clears write permission on the new product file before the diff opens; nothing
                // in this method sets it back.
                fileSource.setWritable(false);
            }

            // 调用idea进行比对
            String ideaFilePath = ideaPath;
            String baseDir = "";
            // Falls back to FileUtil.getIdeaPath when the configured path is unset or does not
            // exist.
            if(StringUtil.isNull(ideaFilePath) || !new File(ideaFilePath).exists()){
                ideaFilePath = FileUtil.getIdeaPath();
            }
            if(StringUtil.isNull(ideaFilePath) || !new File(ideaFilePath).exists()) {
                Messages.showErrorDialog(fileListJPanel,"调用idea程序出错，无法弹出比对代码窗口，详情请检查日志","提示");
                return "调用idea程序出错，无法弹出比对代码窗口，详情请检查日志";
            }else{
                File ideaFile=new File(ideaFilePath);
                // The executable's parent directory becomes both the working directory and the
                // place where the launcher is looked up.
                baseDir=ideaFile.getParent();
            }
            // Backslashes become forward slashes, e.g. C:\a\B.java turns into C:/a/B.java.
            String pathSource = compareFile.getSourceFullPath().replace("\\","/");
            String pathTarget = compareFile.getTargetFile().getPath().replace("\\","/");

            File workDir = new File(baseDir);
            // A "/" separator means a Unix-like system, where the launcher is the file named idea
            // inside baseDir.
            if(File.separator.contains("/")){
                // linux、mac系统
                startDiff(workDir, "idea", pathSource, pathTarget);
            }else {
                // windows系统
                String ideaName = "idea64.exe";
                // A configured path such as ...\bin\idea.exe selects idea.exe; ...\bin\idea64.exe
                // does not contain "idea.exe", so it keeps the idea64.exe default.
                if(ideaFilePath.contains("idea.exe")) ideaName = "idea.exe";
                fileKey=fileKey.replaceAll("/","\\\\");
                startDiff(workDir, ideaName, pathSource, pathTarget);
            }

        }catch (Exception e){
            // Exceptions are logged and an error dialog is shown.
            e.printStackTrace();
            // Any failure, including a throw from a missing modules map or a bad row index, is
            // logged with its stack trace and reported in the generic dialog, and an empty string
            // is returned.
            LOGGER.error("调用idea程序出错", e);
            Messages.showErrorDialog(fileListJPanel,"调用idea程序出错，无法弹出比对代码窗口，详情请检查日志","提示");
        }
        return error;
    }

    /**
     * 在idea程序目录下启动diff命令，路径作为独立参数传递
     */
    private static void startDiff(File workDir, String program, String pathSource, String pathTarget) throws IOException {
        // Each path is a separate argument, so paths with spaces need no quoting; the launcher is
        // resolved inside workDir.
        ProcessBuilder builder = new ProcessBuilder(new File(workDir, program).getPath(), "diff", pathSource, pathTarget);
        builder.directory(workDir);
        // Merges stderr into stdout, and the next line sends that combined stream to this JVM's
        // own output.
        builder.redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.INHERIT);
        LOGGER.debug("比对操作命令："+builder.command());
        // Starts the process without waiting for it and without checking its exit status.
        builder.start();
    }

    /**
     * Shared between the row sorter and the popup menu items.
     */
    private Filter filter;

    /**
     * 按前缀过滤比对结果或执行操作
     */
    public static class Filter extends RowFilter<TableModel, Integer> {

        /**
         * Empty means every row is included.
         */
        private String includePrefix="";

        @Override
        public boolean include(RowFilter.Entry<? extends TableModel, ? extends Integer> entry) {
            //只显示比对结果或执行操作以该前缀开头的行
            if("".equals(includePrefix)){
                return true;
            }else{
                // Indices 3 and 4 are model columns (result and action); a row stays visible if
                // either one starts with the prefix.
                return entry.getStringValue(3).startsWith(includePrefix) || entry.getStringValue(4).startsWith(includePrefix);
            }
        }

        /**
         * Only stores the new prefix; callers have to call allRowsChanged on the sorter afterwards
         * to refresh the view.
         */
        public void swapPrefix(String includePrefix){
            this.includePrefix = includePrefix;
        }
    }

    /**
     * Swing components must be created on the event dispatch thread, so the demo is queued there.
     */
    public static void main(String[] args) {
        //Schedule a job for the event dispatch thread:
        //Do this for thread safety because of Swing's concurrency rules.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }

    /**
     * Callers attach the merge listener through this getter.
     */
    public JButton getButtonDo() {
        return buttonDo;
    }

    /**
     * Callers set the module text through this label.
     */
    public JLabel getModuleInfojLabel() {
        return moduleInfojLabel;
    }

    /**
     * Gives callers the model that holds the rows and the action marks set through the menu.
     */
    public SelnotixTable getSelnotixTable_files() {
        return selnotixTable_files;
    }

    /**
     * Callers attach the cancel listener through this getter.
     */
    public JButton getButtonCancel() {
        return buttonCancel;
    }
}
