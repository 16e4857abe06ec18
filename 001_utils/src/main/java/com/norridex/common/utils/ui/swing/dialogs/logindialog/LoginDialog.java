/*
 * Shows a dialog for choosing a server and entering a login name and password, and remembers per
 * server what was entered between runs. At construction the saved history map is read from the
 * inherited prefs store. The widgets are then built and the combo box is filled with the history's
 * server names, with the last-used one selected. Selecting a server runs an item listener that
 * fills the login and password fields from that server's entry. Callers show the dialog with
 * showLogin, read the values through the getters, and call saveLoginData to write the history and
 * selected server back.
 */
package com.norridex.common.utils.ui.swing.dialogs.logindialog;

import com.norridex.common.utils.codecs.Base64;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.helper.LayoutHelper;
import com.norridex.common.utils.ui.swing.widgets.EditableComboBox;
import com.norridex.cumulus.utils.Str;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class LoginDialog extends AbstractDialog {
   private static final Logger log = Logging.getLogger(LoginDialog.class);
   private JButton loginButton = null;
   private JButton cancelButton = null;
   private EditableComboBox serverNameTextField = null;
   private JTextField loginNameTextField = null;
   private JPasswordField passwordTextField = null;
   /**
    * Maps each server name to the login name and optional password last saved for it. It is never
    * null once initResources has run, and its HashMap key order decides the order of the combo box
    * items.
    */
   private Map<String, NameDescriptor> history = null;
   private BundleHelper bundleHelper;
   /**
    * Prefs key holding the Base64 text of the serialized history map.
    */
   private static final String CONST_CONNECT_HISTORY = "connectHistory";
   /**
    * Prefs key holding the server name chosen at the last saveLoginData call, used to preselect
    * that server.
    */
   private static final String CONST_SELECTED_SERVER = "connectSelectedServer";
   private JCheckBox savePassword = null;

   /**
    * initResources must run before initComponents, because building the components reads
    * bundleHelper and fills the combo box from history.
    */
   public LoginDialog(Frame parent, boolean modal) {
      super(parent, modal);
      initResources();
      initComponents();
      installDefaultClosingActions();
   }

   @SuppressWarnings({"unchecked", "MagicNumber"})
   protected void initResources() {
      bundleHelper = BundleHelper.getInstance(getClass().getClassLoader(), "javautils");

      // A null default means nothing has been saved yet, so history is left null here and replaced
      // by an empty map below.
      byte[] historyCoreData = prefs.getByteArray(CONST_CONNECT_HISTORY, null);
      if (historyCoreData != null) {
         try {
            // Reverses saveLoginData: the stored bytes are Base64-decoded and then deserialized
            // back into the map.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.base64Decode(historyCoreData)));
            try {
               history = (Map<String, NameDescriptor>) ois.readObject();
            } finally {
               ois.close();
            }
         } catch (Throwable ignored) {
         }
      }
      if (history == null) {
         history = new HashMap<String, NameDescriptor>();
      }
   }

   public void showLogin() {
      ComponentHelper.restoreComponentPositionOnScreen(this, getPrefsKey(), null);
      // Focus goes to the first field still empty, in the order server, login name, password. With
      // a remembered server and login name, the user only has to type the password.
      if (Str.isEmpty(serverNameTextField.getSelectedItem())) {
         serverNameTextField.getEditor().getEditorComponent().requestFocus();
      } else if (Str.isEmpty(loginNameTextField.getText())) {
         loginNameTextField.requestFocus();
      } else {
         passwordTextField.requestFocus();
      }
      // This is called last, so the position is restored and focus requested before the dialog
      // appears.
      setVisible(true);
   }

   /**
    * Bygger dialogens komponenter och v&auml;ljer den senast anv&auml;nda servern.
    */
   @SuppressWarnings("unchecked")
   protected void initComponents() {
      Container contents = initDialog();

      JPanel panel1 = new JPanel();
      GridBagLayout gbl = new GridBagLayout();
      GridBagConstraints gbc = new GridBagConstraints();
      panel1.setLayout(gbl);
      serverNameTextField = new EditableComboBox();
      // The cast only works if the editor component is a JComponent; on any error the editor keeps
      // its default border.
      try {
         ((JComponent) serverNameTextField.getEditor().getEditorComponent()).setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
      } catch (Throwable ignored) {
      }
      serverNameTextField.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e) {
            // Deselection events are ignored, so a change from one server to another fills the
            // fields only once, for the new server.
            if (e.getStateChange() == ItemEvent.SELECTED) {
               String serverItem = (String) e.getItem();
               LoginDialog.NameDescriptor loginName = null;
               try {
                  loginName = history.get(serverItem);
               } catch (Exception ignored) {
               }
               // Example: if history maps "srv1" to login "anna" with a saved password, the fields
               // show "anna" and that password, and the checkbox is ticked. If "srv1" has no entry
               // or an empty login name, both fields are cleared, the checkbox is unticked, and
               // focus goes to the login field.
               if (loginName != null && !Str.isEmpty(loginName.getLoginName())) {
                  loginNameTextField.setText(loginName.getLoginName());
                  char[] pass = loginName.getPass();
                  if (pass != null && pass.length > 0) {
                     passwordTextField.setText(new String(pass));
                     if (savePassword != null) {
                        savePassword.setSelected(true);
                     }
                  } else {
                     passwordTextField.setText("");
                     if (savePassword != null) {
                        savePassword.setSelected(false);
                     }
                  }
                  passwordTextField.requestFocus();
               } else {
                  loginNameTextField.setText("");
                  passwordTextField.setText("");
                  loginNameTextField.requestFocus();
                  if (savePassword != null) {
                     savePassword.setSelected(false);
                  }
               }
            }
         }
      });
      panel1.add(createServerNameLabel(serverNameTextField, gbc, gbl));
      //noinspection MagicNumber
      LayoutHelper.setGridBagConstraintsAndAdd(panel1, serverNameTextField, gbl, gbc,
            new Insets(12, 7, 0, 11), 1, 0, 1, 1, 2, 13, 1.0, 0.0);
      // The create methods assign the fields and return the same objects, so these locals refer to
      // the fields the listener above writes to. They must exist before the items are added below,
      // because selecting an item runs that listener.
      JTextField loginNameTextField = createLoginNameTextField(gbc, gbl);
      panel1.add(createLoginNameLabel(loginNameTextField, gbc, gbl));
      panel1.add(loginNameTextField);
      JPasswordField lowTextField = createPasswordTextField(gbc, gbl);
      panel1.add(createPasswordLabel(lowTextField, gbc, gbl));
      panel1.add(lowTextField);
      JCheckBox savePassword = createSavePasswordCheckBox(gbc, gbl);
      panel1.add(savePassword);

      // Finds the position of the remembered server in key order. Example: with keys iterated as
      // "a", "b", "c" and "b" saved, selectedServerIndex becomes 1; with no match it stays -1.
      String selectedServer = prefs.get(CONST_SELECTED_SERVER, "");
      int selectedServerIndex = -1;
      int serverIndex = 0;
      for (Object o : history.keySet()) {
         String server = (String) o;
         if (server.equals(selectedServer)) {
            selectedServerIndex = serverIndex;
         }
         serverNameTextField.addItem(server);
         serverIndex++;
      }
      // Falls back to the first item when the saved server is no longer in history. An empty
      // history leaves nothing selected and the fields empty.
      if (selectedServerIndex != -1 && serverNameTextField.getItemCount() > selectedServerIndex) {
         serverNameTextField.setSelectedIndex(selectedServerIndex);
      } else if (serverNameTextField.getItemCount() > 0) {
         serverNameTextField.setSelectedIndex(0);
      }

      // Both buttons must be created before the panel call, which reads the loginButton and
      // cancelButton fields.
      createLoginButton();
      createCancelButton();
      //noinspection MagicNumber
      panel1.add(createButtonPanel(gbc, gbl, new JButton[]{
            loginButton,
            cancelButton
      }, 5));
      contents.add(panel1, BorderLayout.CENTER);
   }

   /**
    * S&auml;tter title etc p&aring; sj&auml;lva dialogrutan.
    *
    * @return Container.
    */
   protected Container initDialog() {
      Container contents = getContentPane();
      contents.setLayout(new BorderLayout());
      setTitle(bundleHelper.getStringFromBundle("logindialog.title", false));
      setResizable(false);
      // Closing the window through its frame is handled as the cancel command, the same as the
      // cancel button.
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent event) {
            LoginDialog.this.dialogDone("cmd.cancel");

         }
      });
      return contents;
   }

   /**
    *
    * @param gbc         GridBagConstraints.
    * @param gbl         GridBagLayout.
    * @param buttons     Buttons.
    * @param gridy Layout y.
    * @return JPanel.
    */
   protected JPanel createButtonPanel(GridBagConstraints gbc, GridBagLayout gbl, JButton buttons[], int gridy) {
      // The gridy argument places the button row below the other rows; initComponents passes 5,
      // under the checkbox row.
      JPanel buttonPanel = ComponentHelper.createButtonGroup(buttons);
      LayoutHelper.setGridBagConstraints(buttonPanel, gbl, gbc, new Insets(17, 12, 11, 11), 0, gridy, 0, 3, 0, 13, 0.0, 0.0);
      return buttonPanel;
   }

   /**
    *
    * @param passwordTextField EditField.
    * @param gbc               GridBagConstraints.
    * @param gbl               GridBagLayout.
    * @return JLabel.
    */
   protected JLabel createPasswordLabel(JPasswordField passwordTextField, GridBagConstraints gbc, GridBagLayout gbl) {
      JLabel passwordLabel = new JLabel();
      passwordLabel.setLabelFor(passwordTextField);
      passwordLabel.setText(bundleHelper.getStringFromBundle("logindialog.password", false));
      LayoutHelper.setGridBagConstraints(passwordLabel, gbl, gbc, new Insets(11, 12, 0, 0), 0, 3, 1, 1, 0, 17, 0.0, 0.0);
      return passwordLabel;
   }

   /**
    *
    * @param userNameTextField EditField.
    * @param gbc               GridBagConstraints.
    * @param gbl               GridBagLayout.
    * @return JLabel.
    */
   protected JLabel createLoginNameLabel(JTextField userNameTextField,
                                      GridBagConstraints gbc,
                                      GridBagLayout gbl) {
      JLabel userNameLabel = new JLabel();
      userNameLabel.setLabelFor(userNameTextField);
      userNameLabel.setText(bundleHelper.getStringFromBundle("logindialog.user", false));
      LayoutHelper.setGridBagConstraints(userNameLabel, gbl, gbc, new Insets(12, 12, 0, 0), 0, 2, 1, 1, 0, 17, 0.0, 0.0);
      return userNameLabel;
   }

   /**
    *
    * @param serverNameTextField EditField.
    * @param gbc                  GridBagConstraints.
    * @param gbl                  GridBagLayout.
    * @return JLabel.
    */
   protected JLabel createServerNameLabel(JComponent serverNameTextField, GridBagConstraints gbc, GridBagLayout gbl) {
      JLabel serverNameLabel = new JLabel();
      serverNameLabel.setLabelFor(serverNameTextField);
      serverNameLabel.setText(bundleHelper.getStringFromBundle("logindialog.server", false));
      LayoutHelper.setGridBagConstraints(serverNameLabel, gbl, gbc, new Insets(12, 12, 0, 0), 0, 0, 1, 1, 0, 17, 0.0, 0.0);
      return serverNameLabel;
   }

   /**
    * Skapar check box f&ouml;r att spara l&ouml;senordet.
    *
    * @param gbc         GridBagConstraints.
    * @param gbl         GridBagLayout.
    * @return JCheckBox.
    */
   protected JCheckBox createSavePasswordCheckBox(GridBagConstraints gbc, GridBagLayout gbl) {
      // Its state decides whether saveLoginData stores the password. The item listener sets it to
      // match whether the selected server has a saved password.
      savePassword = new JCheckBox(bundleHelper.getStringFromBundle("logindialog.rememberpassword"));
      LayoutHelper.setGridBagConstraints(savePassword, gbl, gbc, new Insets(0, 7, 0, 11), 1, 4, 2, 1, 2, 13, 0.0, 0.0);
      return savePassword;
   }

   protected JPasswordField createPasswordTextField(GridBagConstraints gbc, GridBagLayout gbl) {
      passwordTextField = new JPasswordField();
      // Typed characters are shown as bullet characters.
      passwordTextField.setEchoChar('\u2022');
      LayoutHelper.setGridBagConstraints(passwordTextField, gbl, gbc, new Insets(11, 7, 0, 11), 1, 3, 1, 1, 2, 13, 1.0, 0.0);
      return passwordTextField;
   }

   protected JTextField createLoginNameTextField(GridBagConstraints gbc, GridBagLayout gbl) {
      loginNameTextField = new JTextField();
      LayoutHelper.setGridBagConstraints(loginNameTextField, gbl, gbc, new Insets(12, 7, 0, 11), 1, 2, 1, 1, 2, 13, 1.0, 0.0);
      return loginNameTextField;
   }

   protected void createLoginButton() {
      loginButton = new JButton(EXECUTE_ENTER_ACTION);
      loginButton.setText(bundleHelper.getStringFromBundle("logindialog.login", false));
      // Making the login button the root pane default lets Enter trigger it from any field.
      getRootPane().setDefaultButton(loginButton);
   }

   protected void createCancelButton() {
      cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
      cancelButton.setText(bundleHelper.getStringFromBundle("logindialog.cancel", false));
   }

   public String getLoginName() {
      return loginNameTextField.getText();
   }

   public String getPassword() {
      // A new String is built from the field's characters on every call.
      return new String(passwordTextField.getPassword());
   }

   public String getServerName() {
      return (String) serverNameTextField.getSelectedItem();
   }

   public void clearPassword() {
      passwordTextField.setText("");
      // Resets the caret after clearing, so the next typing starts at the beginning of the empty
      // field.
      passwordTextField.setCaretPosition(0);
   }

   /**
    * Should be called after the user has confirmed the values, because it reads the current field
    * contents.
    */
   public void saveLoginData() {
      String loginname = loginNameTextField.getText();
      String servername = (String) serverNameTextField.getSelectedItem();
      char password[] = null;
      // When the checkbox is unticked, a null password is stored. The next time that server is
      // selected, the password field is cleared and the box unticked.
      if (savePassword != null && savePassword.isSelected()) {
         password = passwordTextField.getPassword();
      }
      // An existing entry for the same server is replaced, so each server keeps only the most
      // recent login.
      history.put(servername, new LoginDialog.NameDescriptor(loginname, password));
      try {
         ByteArrayOutputStream baos = new ByteArrayOutputStream();
         ObjectOutputStream oos = new ObjectOutputStream(baos);
         try {
            oos.writeObject(history);
         } finally {
            oos.close();
         }
         baos.close();
         // The bytes are taken after the object stream is closed, so all buffered data has been
         // written to baos.
         byte[] data = baos.toByteArray();
         prefs.putByteArray(CONST_CONNECT_HISTORY, Base64.base64Encode(data));
         prefs.put(CONST_SELECTED_SERVER, servername);
      } catch (Throwable e) {
         log.error(e.getMessage(), e);
      }
   }

   @SuppressWarnings("MissingClassJavaDoc")
   private static class NameDescriptor implements Serializable {
      private String loginName = null;
      private char pass[] = null;

      public NameDescriptor(String loginName, char pass[]) {
         this.loginName = loginName;
         this.pass = pass;
      }

      public String getLoginName() {
         return loginName;
      }

      public char[] getPass() {
         return pass;
      }
   }
}
