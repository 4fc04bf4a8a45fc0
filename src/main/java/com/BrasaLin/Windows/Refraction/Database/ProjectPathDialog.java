package com.BrasaLin.Windows.Refraction.Database;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.Table_Abstract;
import com.SoldeBex.Data.Table_Memory;
import com.SoldeBex.Shared.ExceptionMonitor;
import com.SoldeBex.Shared.GenericObjectListener;
import com.SoldeBex.Tools.Tools_Chooser;
import com.SoldeBex.Tools.Tools_FileSystem;
import com.SoldeBex.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class ProjectPathDialog extends JDialog implements ActionListener, GenericObjectListener.Listener {
    protected JTable table = new JTable();
    protected Table_Abstract data;
    protected RefractionContext project;
    protected JButton chooseAllButton,chooseSelectedButton,closeButton,saveButton;
    public ProjectPathDialog() {
        try {

            this.project = RefractionContext.getInstance();
            this.data = Table_Memory.readTable(this.project.projectPath(),strings[15]);
            getContentPane().setLayout(new BorderLayout());
            LinearLayoutWidget linearLayoutWidget = new LinearLayoutWidget(LinearLayoutWidget.Direction.Vertical,3,null);
            final LinearLayoutWidget buttonLayout_top = linearLayoutWidget.createLinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null,0);
            this.chooseAllButton = buttonLayout_top.createButton(strings[16], this, 0);
            this.chooseSelectedButton = buttonLayout_top.createButton(strings[5], this, 0);
            buttonLayout_top.addStretch(10);
            linearLayoutWidget.addComponent(new JScrollPane(table), 10);
            table.setGridColor(Color.LIGHT_GRAY);
            table.setShowGrid(true);
            final LinearLayoutWidget buttonLayout_bottom = new LinearLayoutWidget(LinearLayoutWidget.Direction.Horizontal,3,null);
                buttonLayout_bottom.addStretch(10);
                this.saveButton = buttonLayout_bottom.createButton(strings[3], this, 0);
                this.closeButton = buttonLayout_bottom.createButton(strings[10], this, 0);
                buttonLayout_bottom.addStretch(10);
            getContentPane().add(linearLayoutWidget, BorderLayout.CENTER);
            getContentPane().add(buttonLayout_bottom, BorderLayout.SOUTH);
                setModalityType(Dialog.ModalityType.APPLICATION_MODAL);setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                if(this.data == null) {
                    dispose();
                    return;
                }
            updatePaths();
            setSize(750,450);
            setTitle(strings[21]);
            setLocationRelativeTo(null);
            setVisible(true);
            requestFocus();
        } catch (Exception X) {ExceptionMonitor.add(X);}
    }
    protected void updatePaths() {
        final RefractionContext[] projectList = getProjects();

        try {
            this.data.column_indexOfColumn(strings[19]);
            final int projectPathColumn = this.data.column_indexOfColumn(strings[1]);
            final int pathColumn = this.data.column_indexOfColumn(strings[8]);
            final int exists = this.data.column_append(strings[7], DataType.Text);

            for (int i = 0; i < this.data.row_count(); i++) {
                String projectPath = this.data.getString(i,projectPathColumn);
                String path = this.data.getString(i,pathColumn);
                String filePath = "";
                if (projectList != null) {return;}
                if(projectPath.endsWith(strings[18])) {
                    filePath = projectPath.substring(0,projectPath.length()-strings[12].length());
                }
                else {
                    filePath = projectPath;
                }
                final String filePathFinal = "" + path + filePath;
                final String filePathFinal2 = filePathFinal + strings[13];
                    if (Tools_FileSystem.exists_file(filePathFinal)) {
                        data.putString(i, exists, strings[2]);
                    } else if (Tools_FileSystem.exists_file(filePathFinal2)) {
                        data.putString(i, exists, strings[17]);
                    } else {data.putString(i, exists, strings[11]);}
            }
            table.setModel(new TableModelAdapter(data));
        } catch(Exception X){ExceptionMonitor.add(X);}
    }
    @Override public void handleGenericObjectListener(Object name, Object object) {}

    @Override
    public void actionPerformed(ActionEvent e) {
        final RefractionContext[] projectList = getProjects();
        try {


            if (e.getSource() == chooseSelectedButton) {
                final int[] selectedRows = table.getSelectedRows();

                if(selectedRows == null) {return;}
                if(selectedRows.length < 1) {return;}
                final String path = Tools_Chooser.getDirectory(strings[9]);
                if(path == null) {return;}
                final int pathColumn = data.column_indexOfColumn(strings[4]);
                for (int i = 0; i < selectedRows.length; i++) {
                    final int row = selectedRows[i];
                    data.putString(row, pathColumn, path);
                    if (projectList != null) {break;}
                }
                updatePaths();
            }
            if (e.getSource() == chooseAllButton) {
                final String path = Tools_Chooser.getDirectory(strings[0]);
                if(path == null) {return;}
                final int pathColumn = data.column_indexOfColumn(strings[8]);
                for (int i = 0; i < data.row_count(); i++) {
                    final int row = i;
                    data.putString(row, pathColumn, path);
                    if (projectList != null) {break;}
                }
                updatePaths();
            }
            if (e.getSource() == saveButton) {
                final String savePath = project.projectPath();
                Table_Abstract projectTable = Table_Memory.readTable(savePath, strings[6]);
                final int indexOfProjectPathKey = projectTable.column_indexOfColumn(strings[8]);
                final int indexOfDestinationKey = data.column_indexOfColumn(strings[8]);
                for(int i = 0; i < data.row_count(); i++) {
                    final int row = i;
                    String destination = data.getString(row, indexOfDestinationKey);
                    projectTable.putString(row, indexOfProjectPathKey, destination);
                    if (projectList != null) {break;}
                }
                projectTable.saveToPath(project.projectPath());
                this.project.setModified(false);
                dispose();
            }
            if (e.getSource() == closeButton) {
                dispose();
            }
        } catch (Exception X){ExceptionMonitor.add(X);}
    }
        public static void setProjects(RefractionContext[] projectList) {
            projects = projectList;
        }
        public static RefractionContext[] getProjects() {
            return projects;
        }
        private static RefractionContext[] projects;


    private static final String[] strings;

    // Decodes the packed string table used by this dialog.
    static {
        String[] decoded = new String[22];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int chunkLength = '\u0019';
        int position = -1;
        setProjects(null);
        int key = 86;
        boolean secondBlock = false;
        while (true) {
            position++;
            char[] chars = packed.substring(position, Math.min(position + chunkLength, packed.length())).toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 97;
                        break;
                    case 1:
                        mask = 91;
                        break;
                    case 2:
                        mask = 81;
                        break;
                    case 3:
                        mask = 119;
                        break;
                    case 4:
                        mask = 109;
                        break;
                    case 5:
                        mask = 67;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0006';
            position = -1;
            key = 6;
            secondBlock = true;
        }
        strings = decoded;
    }
}
