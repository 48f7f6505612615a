/*
 * Runs a pre-game setup flow in which the radio-button handlers set gameMode and switch the host,
 * port, team and save-file fields on or off, while the proxy checkbox moves gameMode between each
 * network mode and its proxy twin. The nested OptionScreen and MapScreen dialogs edit flags on the
 * owning frame directly and apply them only when their window is closed. butStart_actionPerformed
 * validates the inputs and fetches remote team pages and the pictures they reference through
 * downloadFile, showing a DownloadWindow meanwhile. It then hands the results to the owner and
 * updates three most-recent-first history lists that persist between runs.
 */
package AltaTo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileFilter;

/**
 * Modal setup dialog shown before a game starts. It collects the game mode, team files, host/port
 * and an optional save file, then copies them into the owning AltaToFrame when Start is pressed.
 * Options are read from ./options.nfo and recent entries from ./recent.nfo at construction. Both
 * files are rewritten on a successful start.
 */
public class BbowlDialog extends JDialog {
    /**
     * Holds the four mode radio buttons under the titled "Game Type" border; the buttons are not
     * in a ButtonGroup, so the mode handlers clear the others by hand.
     */
    JPanel pnlRadio = new JPanel();
    JRadioButton radStandAlone = new JRadioButton();
    JRadioButton radServer = new JRadioButton();
    JRadioButton radClient = new JRadioButton();
    JRadioButton radSpectator = new JRadioButton();
    JLabel jLabel1 = new JLabel();
    JComboBox txtTeam1 = new JComboBox();
    JButton butBrowseTeam1 = new JButton();
    JLabel jLabel2 = new JLabel();
    JComboBox txtTeam2 = new JComboBox();
    JButton butBrowseTeam2 = new JButton();
    TitledBorder titledBorder1;
    JLabel jLabel3 = new JLabel();
    JLabel jLabel4 = new JLabel();
    JComboBox txtHost = new JComboBox();
    JTextField txtPort = new JTextField();
    JButton butStart = new JButton();
    JCheckBox chkProxy = new JCheckBox();
    JTextField txtGameName = new JTextField();

    /**
     * Each browse handler replaces this chooser with a new one, so filters and the starting folder
     * never carry over from an earlier browse.
     */
    JFileChooser fc;
    /**
     * Mode codes. Each of the three networked modes has a proxy counterpart exactly three higher
     * (1 to 4, 2 to 5, 3 to 6), and the proxy checkbox handler depends on that spacing when it
     * adds or subtracts 3.
     */
    public static final int DL_MODE_STAND_ALONE = 0;
    public static final int DL_MODE_SERVER = 1;
    public static final int DL_MODE_CLIENT = 2;
    public static final int DL_MODE_SPECTATOR = 3;
    public static final int DL_MODE_PROX_SERVER = 4;
    public static final int DL_MODE_PROX_CLIENT = 5;
    public static final int DL_MODE_PROX_SPECTATOR = 6;
    /**
     * Frame that receives every chosen value; its public fields are read and written throughout
     * this class, including by the nested dialogs.
     */
    AltaToFrame m_owner;

    /**
     * Current mode. The radio and proxy handlers update it, and butStart_actionPerformed copies it
     * to the owner.
     */
    private int gameMode = DL_MODE_STAND_ALONE;
    /**
     * The browse handlers set these; butStart_actionPerformed re-reads both team entries from the
     * combos, so the browsed values only matter until Start is pressed.
     */
    private String team1File = "";
    private String team2File = "";
    private String loadFile = "";
    private String host = "";
    /**
     * Game port and spectator port. specPort defaults to port + 5 (8080 + 5 = 8085), and Start
     * recomputes both from the port field in every networked mode.
     */
    private int port = 8080;
    private int specPort = 8085;
    JButton butAbout = new JButton();
    JButton butOptions = new JButton();
    JButton butLoad = new JButton();
    JTextField txtLoad = new JTextField();
    JLabel jLabel5 = new JLabel();
    JButton butMap = new JButton();
    GridBagLayout gridBagLayout1 = new GridBagLayout();
    /**
     * Most-recent-first histories, capped at five, stored as recentone1..5, recenttwo1..5 and
     * recentthree1..5 in ./recent.nfo. They hold only entries loaded from that file or used at
     * Start, not every item the combos show.
     */
    private Vector recentTeams1 = new Vector(5);
    private Vector recentTeams2 = new Vector(5);
    private Vector recentHosts = new Vector(5);

    /**
     * Detects the platform from the os.name property. A name containing "Mac" puts the owner's
     * field into Mac mode, and a name containing "win" in any case makes this dialog fixed-size.
     * The owner is stored before initComponents runs because that method reads and writes owner
     * fields.
     */
    public BbowlDialog(AltaToFrame frame) {
        super(frame, "Blood Bowl Setup", true);
        m_owner = frame;
        m_owner.m_osversion = System.getProperties().getProperty("os.name");
        if (m_owner.m_osversion.indexOf("Mac") != -1)
            m_owner.m_field.setMacOS(true);

        if (m_owner.m_osversion.toLowerCase().indexOf("win") != -1) {
            setResizable(false);
        } else {
            setResizable(true);
        }

        setSize(new Dimension(430, 350));
        setLocationRelativeTo(frame);

        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the same components without an owner frame, and sets no size or position.
     */
    public BbowlDialog() {
        try {
            initComponents();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and wires every control and lays them out on the GridBag grid. It then loads saved
     * options and recent lists, so the owner's flags reflect ./options.nfo before any nested
     * dialog reads them.
     */
    private void initComponents() throws Exception {
        // Derived fonts: f2 is the border's own title font in bold, ff is a bold 12-point Dialog
        // font for labels and buttons, and f3 is the plain version of ff for the editable combos.
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white, new Color(134, 134, 134)), "Game Type");
        Font f = titledBorder1.getTitleFont();
        Font ff = new Font("Dialog", Font.BOLD, 12);
        Font f2 = new Font(f.getName(), Font.BOLD, f.getSize());
        Font f3 = new Font(ff.getName(), Font.PLAIN, ff.getSize());
        titledBorder1.setTitleFont(f2);

        jLabel2.setFont(ff);
        jLabel2.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel2.setText("Team 2:");
        butBrowseTeam1.setFont(ff);
        butBrowseTeam1.setText("Browse");
        butBrowseTeam1.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                butBrowseTeam1_actionPerformed(e);
            }
        });
        txtTeam1.setFont(f3);
        txtTeam1.setEditable(true);
        Dimension d2 = new Dimension(260, 21);
        txtTeam1.setMaximumSize(d2);
        txtTeam1.setMinimumSize(d2);
        txtTeam1.setPreferredSize(d2);
        // Default team entry; it is replaced when ./recent.nfo holds a team-one history.
        txtTeam1.addItem("./teams/reikland.html");
        txtTeam1.setSelectedItem("./teams/reikland.html");
        jLabel1.setFont(ff);
        jLabel1.setDisplayedMnemonic('0');
        jLabel1.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel1.setText("Team 1:");
        getContentPane().setLayout(gridBagLayout1);
        radStandAlone.setSelected(true);
        radStandAlone.setText("Stand Alone");
        radStandAlone.setFont(ff);
        radStandAlone.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                radStandAlone_actionPerformed(e);
            }
        });
        radServer.setText("Net Server");
        radServer.setFont(ff);
        radServer.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                radServer_actionPerformed(e);
            }
        });
        radClient.setText("Net Client");
        radClient.setFont(ff);
        radClient.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                radClient_actionPerformed(e);
            }
        });
        radSpectator.setText("Spectator");
        radSpectator.setFont(ff);
        radSpectator.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                radSpectator_actionPerformed(e);
            }
        });

        // Only stand-alone can be chosen while these three buttons stay disabled.
        radServer.setEnabled(false);
        radClient.setEnabled(false);
        radSpectator.setEnabled(false);

        txtTeam2.setMaximumSize(d2);
        txtTeam2.setMinimumSize(d2);
        txtTeam2.setPreferredSize(d2);
        txtTeam2.setEditable(true);
        txtTeam2.addItem("./teams/gouged.html");
        txtTeam2.setSelectedItem("./teams/gouged.html");
        txtTeam2.setFont(f3);
        butBrowseTeam2.setFont(ff);
        butBrowseTeam2.setText("Browse");
        butBrowseTeam2.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                butBrowseTeam2_actionPerformed(e);
            }
        });
        pnlRadio.setBorder(titledBorder1);
        pnlRadio.setPreferredSize(new Dimension(400, 50));
        pnlRadio.setMinimumSize(new Dimension(400, 50));
        jLabel3.setFont(ff);
        jLabel3.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel3.setText("Host:");
        jLabel4.setFont(ff);
        jLabel4.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel4.setText("Port:");
        butStart.setFont(ff);
        butStart.setText( "Start Game");
        butStart.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                butStart_actionPerformed(e);
            }
        });
        // The host field starts locked, holding a single empty entry; the network mode handlers
        // unlock it through setNetworkFields.
        txtHost.setEditable(false);
        Dimension d = new Dimension(363, 21);
        txtHost.setMaximumSize(d);
        txtHost.setMinimumSize(d);
        txtHost.setPreferredSize(d);
        txtHost.setEnabled(false);
        txtHost.setFont(f3);
        txtHost.addItem("");
        txtHost.setSelectedItem("");
        txtPort.setEnabled(false);
        txtPort.setEditable(false);
        // Every key release runs txtPort_keyReleased, which trims a trailing character that stops
        // the text from parsing as a number.
        txtPort.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                txtPort_keyReleased(e);
            }
        });
        butAbout.setMaximumSize(new Dimension(79, 27));
        butAbout.setMinimumSize(new Dimension(79, 27));
        butAbout.setPreferredSize(new Dimension(79, 27));
        butAbout.setText("About");
        butAbout.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                butAbout_actionPerformed(e);
            }
        });
        butOptions.setMaximumSize(new Dimension(79, 27));
        butOptions.setMinimumSize(new Dimension(79, 27));
        butOptions.setPreferredSize(new Dimension(79, 27));
        butOptions.setText("Options");
        butOptions.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                butOptions_actionPerformed(e);
            }
        });
        butLoad.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                butLoad_actionPerformed(e);
            }
        });
        butLoad.setText("Browse");
        butLoad.setFont(ff);
        butLoad.setMaximumSize(new Dimension(63, 27));
        butLoad.setMinimumSize(new Dimension(63, 27));
        butLoad.setPreferredSize(new Dimension(63, 27));
        // The save-file controls start disabled. The mode handlers enable them through
        // setLoadEnabled for stand-alone and server, and keep them off for client and spectator.
        butLoad.setEnabled(false);

        jLabel5.setText("Load:");
        jLabel5.setHorizontalAlignment(SwingConstants.RIGHT);
        jLabel5.setHorizontalTextPosition(SwingConstants.RIGHT);
        jLabel5.setFont(ff);
        jLabel5.setToolTipText("");
        txtLoad.setToolTipText("");
        txtLoad.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent e) {
                txtLoad_keyReleased(e);
            }
        });
        txtLoad.setEnabled(false);

        butMap.setMaximumSize(new Dimension(79, 27));
        butMap.setMinimumSize(new Dimension(79, 27));
        butMap.setPreferredSize(new Dimension(79, 27));
        butMap.setText("Map");
        butMap.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                butMap_actionPerformed(e);
            }
        });

        chkProxy.setText(" Proxy:");
        chkProxy.setFont(ff);
        chkProxy.setSelected(m_owner.m_bUseProxy);
        chkProxy.setForeground( jLabel5.getForeground() );
        // Ticking the box enables host and port and moves a networked mode to its proxy twin, so
        // client 2 becomes 5. Stand-alone 0 and modes already at 4 or above are left as they are.
        // Unticking maps 4 to 6 back to 1 to 3, but leaves the host and port fields enabled and
        // filled. The game-name field follows the checkbox state.
        chkProxy.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if( chkProxy.isSelected() ) {
                    m_owner.m_bUseProxy = true;
                    setNetworkFields( true );
                    if( gameMode < DL_MODE_PROX_SERVER &&
                        gameMode != DL_MODE_STAND_ALONE )
                        gameMode += 3;
                } else {
                    m_owner.m_bUseProxy = false;
                    if( gameMode > DL_MODE_SPECTATOR ) 
                        gameMode -= 3;
                }
                txtGameName.setEnabled( chkProxy.isSelected());
                txtGameName.setEditable( chkProxy.isSelected());
            }
        });

        // Disabled text in the game-name field is drawn black so that a filled value stays
        // readable. The field is editable only while the proxy box is ticked.
        txtGameName.setText( "" );
        txtGameName.setSize( d );
        txtGameName.setDisabledTextColor( Color.black );
        txtGameName.setEnabled( chkProxy.isSelected() );
        txtGameName.setEditable( chkProxy.isSelected() );

        // Grid rows: 0 holds the mode panel across all four columns, 1 the host, 2 the port, 3
        // team one, 4 team two and 5 the save file. Start spans rows 6 and 7 in column 2, with
        // Options, Map and About stacked in column 3. Labels sit in column 0, and entry fields
        // stretch horizontally from column 1.
        getContentPane().add(txtHost, new GridBagConstraints(1, 1, 3, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(7, 7, 0, 4), 335, 0));
        getContentPane().add(txtTeam1, new GridBagConstraints(1, 3, 2, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(14, 7, 0, 0), 136, 0));
        getContentPane().add(txtTeam2, new GridBagConstraints(1, 4, 2, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 7, 0, 0), 138, 0));
        getContentPane().add(butBrowseTeam1, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(14, 0, 0, 4), 5, -6));
        getContentPane().add(butBrowseTeam2, new GridBagConstraints(3, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 0, 0, 4), 5, -6));
        getContentPane().add(jLabel4, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(6, 17, 0, 0), 6, 0));
        getContentPane().add(jLabel3, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(11, 16, 0, 0), 6, 0));
        getContentPane().add(jLabel2, new GridBagConstraints(0, 4, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 6, 0, 0), 0, 0));
        getContentPane().add(jLabel1, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(17, 0, 0, 0), 6, 0));
        getContentPane().add(txtLoad, new GridBagConstraints(1, 5, 2, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(6, 7, 0, 0), 251, 0));
        getContentPane().add(butLoad, new GridBagConstraints(3, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(6, 0, 0, 4), 21, -6));
        getContentPane().add(butOptions, new GridBagConstraints(3, 6, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(12, 0, 0, 4), 3, -3));
        getContentPane().add(txtPort, new GridBagConstraints(1, 2, 1, 1, 1.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 7, 0, 0), 80, 0));
        getContentPane().add(pnlRadio, new GridBagConstraints(0, 0, 4, 1, 1.0, 1.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 4), 15, 15));
        pnlRadio.add(radStandAlone, null);
        pnlRadio.add(radServer, null);
        pnlRadio.add(radClient, null);
        pnlRadio.add(radSpectator, null);
        getContentPane().add(jLabel5, new GridBagConstraints(0, 5, 1, 1, 0.0, 0.0
                , GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(9, 6, 0, 0), 14, 0));
        getContentPane().add(butStart, new GridBagConstraints(2, 6, 1, 2, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(20, 10, 14, 62), 0, 0));
        getContentPane().add(butMap, new GridBagConstraints(3, 7, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 4), 3, -3));
        getContentPane().add(butAbout, new GridBagConstraints(3, 8, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 10, 4), 3, -3));

        // load options
        Properties props = getProperties("./options.nfo");
        // getProperties returns an empty set when the file is missing or unreadable, so on a first
        // run this block is skipped and the owner keeps its own defaults. Each key overrides its
        // flag only when present, and any value other than "true", in any case, clears the flag.
        if (props.isEmpty() == false) {
            String strOption = props.getProperty("weather");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bUseWeather = true;
                else
                    m_owner.m_bUseWeather = false;
            }
            strOption = props.getProperty("kickofftable");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bUseKickoffTable = true;
                else
                    m_owner.m_bUseKickoffTable = false;
            }
            strOption = props.getProperty("autocatch");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bAutoCatch = true;
                else
                    m_owner.m_bAutoCatch = false;
            }
            strOption = props.getProperty("bb2k1mighty");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bMightyBlow2k1 = true;
                else
                    m_owner.m_bMightyBlow2k1 = false;
            }
            strOption = props.getProperty("bb2k1dirty");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bDirtyPlayer2k1 = true;
                else
                    m_owner.m_bDirtyPlayer2k1 = false;
            }
            strOption = props.getProperty("bb2k1frenzy");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bFrenzy2k1 = true;
                else
                    m_owner.m_bFrenzy2k1 = false;
            }
            strOption = props.getProperty("bb2k1breaktackle");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bBreakTackle2k1 = true;
                else
                    m_owner.m_bBreakTackle2k1 = false;
            }
            strOption = props.getProperty("bb2k1surefeet");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bSureFeet2k1 = true;
                else
                    m_owner.m_bSureFeet2k1 = false;
            }
            strOption = props.getProperty("bb2k1leap");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bLeap2k1 = true;
                else
                    m_owner.m_bLeap2k1 = false;
            }
            strOption = props.getProperty("bb2k1takeroot");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bTakeRoot2k1 = true;
                else
                    m_owner.m_bTakeRoot2k1 = false;
            }
            strOption = props.getProperty("bb2k1winnings");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bWinnings2k1 = true;
                else
                    m_owner.m_bWinnings2k1 = false;
            }
            strOption = props.getProperty("bb2k1igmeoy");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bUseIGMEOY = true;
                else
                    m_owner.m_bUseIGMEOY = false;
            }
            strOption = props.getProperty("sound");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bSoundOn = true;
                else
                    m_owner.m_bSoundOn = false;
            }
            strOption = props.getProperty("beep");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bBeepOnTurnOver = true;
                else
                    m_owner.m_bBeepOnTurnOver = false;
            }
            strOption = props.getProperty("rangeruler");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bRangeRuler = true;
                else
                    m_owner.m_bRangeRuler = false;
            }
            // A true value also makes the owner frame resizable at once through setResize; false
            // only records the flag.
            strOption = props.getProperty("resizablewindow");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true")) {
                    m_owner.setResize(true);
                    m_owner.m_bResizeWindow = true;
                } else
                    m_owner.m_bResizeWindow = false;
            }
            strOption = props.getProperty("log");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bLog = true;
                else
                    m_owner.m_bLog = false;
            }
            strOption = props.getProperty("overtime");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bOvertime = true;
                else
                    m_owner.m_bOvertime = false;
            }
            // Only the exact strings 0, 1 and 2 are accepted; any other value leaves m_iGameType
            // unchanged.
            strOption = props.getProperty("gametype");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("0"))
                    m_owner.m_iGameType = 0;
                else if (strOption.equalsIgnoreCase("1"))
                    m_owner.m_iGameType = 1;
                else if (strOption.equalsIgnoreCase("2"))
                    m_owner.m_iGameType = 2;
            }
            strOption = props.getProperty("bb2k1handicap");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bHandicap2k1 = true;
                else
                    m_owner.m_bHandicap2k1 = false;
            }
            strOption = props.getProperty("spectators");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bAllowSpectators = true;
                else
                    m_owner.m_bAllowSpectators = false;
            }
            strOption = props.getProperty("verbosedicesync");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bVerboseDiceSync = true;
                else
                    m_owner.m_bVerboseDiceSync = false;
            }
            strOption = props.getProperty("nogfiavroll");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bNoGFIAVRoll = true;
                else
                    m_owner.m_bNoGFIAVRoll = false;
            }
            strOption = props.getProperty("usegificons");
            if(strOption != null) {
                if (strOption.equalsIgnoreCase("true"))
                    m_owner.m_bUseGifIcons = true;
                else
                    m_owner.m_bUseGifIcons = false;
            }
        }

        // load recent lists
        if (new File("./recent.nfo").exists()) {
            // Reads up to five entries per list, with keys numbered 1 to 5. The first lookup only
            // guards entry: if key 1 is missing, the list is skipped, and a team combo stays
            // emptied by removeAllItems. Inside the loop a missing key ends the scan at the next
            // condition check, while a blank value is skipped. Example: recentone1=a, recentone2=b
            // and no recentone3 give the combo [a, b] with a selected.
            props = getProperties("./recent.nfo");
            if (props.isEmpty() == false) {
                txtTeam1.removeAllItems();
                String s = props.getProperty("recentone" + "1");
                int i = 1;
                while (s != null && i < 6) {
                    s = props.getProperty("recentone" + i);
                    if (s != null && s.equals("") == false) {
                        // A duplicate in the file is shown once, and the vector gets only the
                        // entries the combo actually gained.
                        if (containsItem(txtTeam1, s) == false) {
                            txtTeam1.addItem(s);
                            recentTeams1.addElement(s);
                        }
                        // Key 1 holds the most recent team, so it becomes the selection.
                        if( i == 1 )
                            txtTeam1.setSelectedItem( s );
                        i++;
                    } else
                        i++;
                }

                txtTeam2.removeAllItems();
                s = props.getProperty("recenttwo" + "1");
                i = 1;
                while (s != null && i < 6) {
                    s = props.getProperty("recenttwo" + i);
                    if (s != null && s.equals("") == false) {
                        if (containsItem(txtTeam2, s) == false) {
                            txtTeam2.addItem(s);
                            recentTeams2.addElement(s);
                        }
                        if( i == 1 )
                            txtTeam2.setSelectedItem( s );
                        i++;
                    } else
                        i++;
                }

                // Hosts are appended after the empty entry added earlier, which stays first, and
                // no host is preselected.
                s = props.getProperty("recentthree" + "1");
                i = 1;
                while (s != null && i < 6) {
                    s = props.getProperty("recentthree" + i);
                    if (s != null && s.equals("") == false) {
                        if (containsItem(txtHost, s) == false) {
                            txtHost.addItem(s);
                            recentHosts.addElement(s);
                        }
                        i++;
                    } else
                        i++;
                }
            }
        }

    }

    /**
     * Linear scan by String equality. The cast is valid because every item added to these combos
     * in this class is a String.
     */
    private boolean containsItem(final JComboBox combo, final String comboItem) {
        int len = combo.getItemCount();
        for (int i = 0; i < len; i++) {
            String item = (String) combo.getItemAt(i);
            if (comboItem.equals(item))
                return true;
        }
        return false;
    }

    /**
     * Closing the setup dialog with its window control ends the whole program with exit code 0
     * instead of returning to the owner. Other window events get the default handling.
     */
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == e.WINDOW_CLOSING) {
            setVisible( false );
            dispose();
            System.exit(0);
        } else
            super.processWindowEvent(e);
    }

    /**
     * Opens a new chooser that shows only .htm and .html files and starts in ./teams. The chosen
     * absolute path is checked again by suffix without a dot, so any name ending in htm or html
     * passes, and a rejected choice falls back to the bundled default. The result is appended to
     * the combo and selected; Cancel changes nothing.
     */
    void butBrowseTeam1_actionPerformed(ActionEvent e) {
        fc = new JFileChooser();
        FileFilter filter = fc.getAcceptAllFileFilter();
        fc.removeChoosableFileFilter(filter);
        fc.addChoosableFileFilter(new SimpleFilter("htm", "HTM Files"));
        fc.addChoosableFileFilter(new SimpleFilter("html", "HTML Files"));
        fc.setCurrentDirectory(new File("./teams"));
        if (fc.showOpenDialog(this) == fc.APPROVE_OPTION) {
            team1File = fc.getSelectedFile().getAbsolutePath();
            String tmp = team1File.toLowerCase();
            if (tmp.endsWith("html") || tmp.endsWith("htm")) {
                // good
            } else {
                m_owner.showInformationDialog("Invalid File Type", "Invalid file type.  Defaulting to use \"reikland.html\".");
                team1File = "./teams/reikland.html";
            }
            txtTeam1.addItem(team1File);
            txtTeam1.setSelectedItem(team1File);
        }
    }

    /**
     * Same flow as the team-one browser, with the team-two default as the fallback.
     */
    void butBrowseTeam2_actionPerformed(ActionEvent e) {
        fc = new JFileChooser();
        FileFilter filter = fc.getAcceptAllFileFilter();
        fc.removeChoosableFileFilter(filter);
        fc.addChoosableFileFilter(new SimpleFilter("htm", "HTM Files"));
        fc.addChoosableFileFilter(new SimpleFilter("html", "HTML Files"));
        fc.setCurrentDirectory(new File("./teams"));
        if (fc.showOpenDialog(this) == fc.APPROVE_OPTION) {
            team2File = fc.getSelectedFile().getAbsolutePath();
            String tmp = team2File.toLowerCase();
            if (tmp.endsWith("html") || tmp.endsWith("htm")) {
                // good
            } else {
                m_owner.showInformationDialog("Invalid File Type", "Invalid file type.  Defaulting to use \"gouged.html\".");
                team2File = "./teams/gouged.html";
            }
            txtTeam2.addItem(team2File);
            txtTeam2.setSelectedItem(team2File);
        }
    }

    /**
     * Picks a save from ./saves through a .dat-only filter, and clears a chosen name that does not
     * end in "dat". A non-empty result disables both team pickers. An empty one re-enables team
     * one, and team two only in stand-alone mode, matching what the mode handlers allow.
     */
    void butLoad_actionPerformed(ActionEvent e) {
        fc = new JFileChooser();
        FileFilter filter = fc.getAcceptAllFileFilter();
        fc.removeChoosableFileFilter(filter);
        fc.addChoosableFileFilter(new SimpleFilter("dat", "DAT Files"));
        fc.setCurrentDirectory(new File("./saves"));
        if (fc.showOpenDialog(this) == fc.APPROVE_OPTION) {
            loadFile = fc.getSelectedFile().getAbsolutePath();
            if (loadFile.endsWith("dat")) {
                // good
            } else {
                m_owner.showInformationDialog("Invalid File Type", "Invalid file type.");
                loadFile = "";
            }
            txtLoad.setText(loadFile);
            if (loadFile.equals("") == false) {
                setTeam1Enabled(false);
                setTeam2Enabled(false);
            } else {
                setTeam1Enabled(true);
                if (radStandAlone.isSelected())
                    setTeam2Enabled(true);
            }
        }
    }

    /**
     * Keeps the team pickers in step with typed save-file text after every key release, using the
     * same rule as butLoad_actionPerformed.
     */
    void txtLoad_keyReleased(KeyEvent e) {
        String str = txtLoad.getText();
        if (str != null && str.equals("") == false) {
            setTeam1Enabled(false);
            setTeam2Enabled(false);
        } else {
            setTeam1Enabled(true);
            if (radStandAlone.isSelected())
                setTeam2Enabled(true);
        }
    }

    /**
     * Works in order: team one, then team two for stand-alone or port and host for networked
     * modes, then hands the values to the owner, rewrites ./options.nfo and ./recent.nfo, and
     * closes. Any validation failure shows a message, focuses the field at fault and returns with
     * the dialog still open and nothing saved.
     */
    void butStart_actionPerformed(ActionEvent e) {
        team1File = (String) txtTeam1.getSelectedItem();
        if (team1File.equals("")) {
            m_owner.showInformationDialog("Invalid File", "You must select a file for team 1.");
            txtTeam1.requestFocus();
            return;
        } else {
            // In non-spectator modes, a team-one value that starts with http in any case is
            // downloaded. Spectators skip both the download and the local existence check.
            if (team1File.toLowerCase().startsWith("http") && (gameMode != DL_MODE_SPECTATOR && gameMode != DL_MODE_PROX_SPECTATOR)) {
                // download
                int slashIndex = team1File.lastIndexOf('\\');
                // The file name is the text after the last backslash, or after the last slash if
                // there is no backslash. dir keeps everything up to and including that separator,
                // and is used later to resolve relative picture paths.
                String filename;
                String dir;
                if (slashIndex == -1) {
                    slashIndex = team1File.lastIndexOf('/');

                    filename = team1File.substring(slashIndex + 1);
                    dir = team1File.substring(0, slashIndex + 1);
                } else {
                    filename = team1File.substring(slashIndex + 1);
                    dir = team1File.substring(0, slashIndex + 1);
                }
                if (filename.toLowerCase().endsWith(".html") || filename.toLowerCase().endsWith(".htm")) {
                    // ok
                } else {
                    // A name that does not end in .html or .htm but contains .php gets everything
                    // after its last dot replaced with html, so roster.php?id=3 becomes
                    // roster.html. Any other name is rejected.
                    int i = filename.indexOf(".php");
                    if (i != -1) {
                        String s1 = filename.substring(0, filename.lastIndexOf('.') + 1);
                        filename = s1 + "html";
                    } else {
                        m_owner.showInformationDialog("Invalid File", "The URL for team 1 does not point to an html or htm file.");
                        txtTeam1.requestFocus();
                        return;
                    }
                }

                // Each downloaded team gets its own folder named after the file stem: roster.html
                // is saved as ./teams/roster/roster.html, and its pictures go beside it.
                // isWithinDir rejects a name whose canonical location would fall outside ./teams.
                int dotIndex = filename.lastIndexOf('.');
                String snaps = "./teams/" + filename.substring(0, dotIndex) + "/";
                String p = snaps + filename;
                if (!isWithinDir("./teams", p)) {
                    m_owner.showInformationDialog("Invalid File", "The URL for team 1 does not point to an html or htm file.");
                    txtTeam1.requestFocus();
                    return;
                }
                // The progress window appears before the page download. On failure, downloadFile
                // has already reported the error, so only the window is closed before returning.
                DownloadWindow d = new DownloadWindow(m_owner, filename, 1);
                int result = downloadFile(team1File, p);
                if (result == 0) {
                    // From here team1File names the local copy, and that path is what the owner
                    // receives.
                    team1File = p;
                } else {
                    if (d != null)
                        d.destroyDLwindow();
                    return;
                }

                // parse file to find pictures
                Vector pics = new Vector();
                // Collects picture sources from the page's team picture table. Scanning starts at
                // the first line containing both TEAM and PICTURES in any case, and stops at the
                // next line containing </TR>. In between, a line with <TD> and <IMG SRC=" yields
                // the text from after that quote up to the next quote, cut from the original line
                // so its case is kept; the offset 10 is the length of <IMG SRC=". Duplicates are
                // dropped, and a read error keeps whatever was already collected.
                try {
                    BufferedReader r = new BufferedReader(new InputStreamReader(
                            new FileInputStream(team1File)));

                    String str = "start";
                    String upper = "";
                    int startIndex = 0;
                    int endIndex = 0;
                    boolean bTeamTable = false;
                    boolean bDone = false;
                    while (bDone == false && (str = r.readLine()) != null) {
                        upper = str.toUpperCase();
                        int tindex = upper.indexOf("TEAM");
                        if (tindex > -1 && upper.indexOf("PICTURES") > -1 && bTeamTable == false) {
                            bTeamTable = true;
                        } else if (bTeamTable) {
                            if (upper.indexOf("</TR>") > -1) {
                                bTeamTable = false;
                                bDone = true;
                                continue;
                            }
                            if (upper.indexOf("<TD>") > -1) {
                                int imgIndex = upper.indexOf("<IMG SRC=\"");
                                if (imgIndex > -1) {
                                    String picFile;
                                    startIndex = imgIndex + 10;
                                    endIndex = upper.indexOf("\"", startIndex);
                                    if (endIndex == -1)
                                        continue;
                                    picFile = str.substring(startIndex, endIndex);
                                    if( str.startsWith("http://") )
                                        picFile = str;
                                    
                                    if (pics.contains(picFile) == false)
                                        pics.addElement(picFile);
                                }
                            }
                        }
                    }

                    r.close();
                } catch (IOException ioe) {
                }

                // download files
                for (Enumeration e1 = pics.elements(); e1.hasMoreElements();) {
                    String file = (String) e1.nextElement();
                    File f = new File(file);
                    String onlyPicFile = f.getName();
                    if (!isWithinDir(snaps, snaps + onlyPicFile))
                        continue;
                    d.setDownload(onlyPicFile);
                    if (file.startsWith("http://"))
                        downloadFile(file, snaps + onlyPicFile);
                    else
                        downloadFile(dir + file, snaps + onlyPicFile);
                }

                if (d != null)
                    d.destroyDLwindow();
            } else {
                // make sure the local team file exists
                if( gameMode != DL_MODE_SPECTATOR && gameMode != DL_MODE_PROX_SPECTATOR ) {
                    // A local team file must exist, except for spectators, who do not supply a
                    // team.
                    if (new File(team1File).exists() == false) {
                        m_owner.showInformationDialog("Invalid File", "The file you selected for team 1 does not exist.");
                        txtTeam1.requestFocus();
                        return;
                    }
                }
            }
        }

        // Only stand-alone reads team two; in networked modes team2File keeps whatever value it
        // already held.
        if (gameMode == DL_MODE_STAND_ALONE) {
            team2File = (String) txtTeam2.getSelectedItem();
            if (team2File.equals("")) {
                m_owner.showInformationDialog("Invalid File", "You must select a file for team 2.");
                txtTeam2.requestFocus();
                return;
            } else {
                // Same download and picture steps as for team one, except that this http test is
                // case-sensitive. Spectator modes never reach this point.
                if (team2File.startsWith("http")) {
                    // download
                    int slashIndex = team2File.lastIndexOf('\\');
                    String filename;
                    String dir;
                    if (slashIndex == -1) {
                        slashIndex = team2File.lastIndexOf('/');
                        filename = team2File.substring(slashIndex + 1);
                        dir = team2File.substring(0, slashIndex + 1);
                    } else {
                        filename = team2File.substring(slashIndex + 1);
                        dir = team2File.substring(0, slashIndex + 1);
                    }
                    if (filename.toLowerCase().endsWith(".html") || filename.toLowerCase().endsWith(".htm")) {
                        // ok
                    } else {
                        int i = filename.indexOf(".php");
                        if (i != -1) {
                            String s1 = filename.substring(0, filename.lastIndexOf('.') + 1);
                            filename = s1 + "html";
                        } else {
                            m_owner.showInformationDialog("Invalid File", "The URL for team 2 does not point to an html or htm file.");
                            txtTeam2.requestFocus();
                            return;
                        }
                    }

                    int dotIndex = filename.lastIndexOf('.');
                    String snaps = "./teams/" + filename.substring(0, dotIndex) + "/";
                    String p = snaps + filename;
                    if (!isWithinDir("./teams", p)) {
                        m_owner.showInformationDialog("Invalid File", "The URL for team 2 does not point to an html or htm file.");
                        txtTeam2.requestFocus();
                        return;
                    }
                    DownloadWindow d = new DownloadWindow(m_owner, filename, 2);
                    int result = downloadFile(team2File, p);
                    if (result == 0) {
                        team2File = p;
                    } else {
                        if (d != null)
                            d.destroyDLwindow();
                        return;
                    }

                    // parse file to find pictures
                    Vector pics = new Vector();
                    try {
                        BufferedReader r = new BufferedReader(new InputStreamReader(
                                new FileInputStream(team2File)));

                        String upper = "";
                        String str = "start";
                        int startIndex = 0;
                        int endIndex = 0;
                        boolean bTeamTable = false;
                        boolean bDone = false;
                        while (bDone == false && (str = r.readLine()) != null) {
                            upper = str.toUpperCase();
                            int tindex = upper.indexOf("TEAM");
                            if (tindex > -1 && upper.indexOf("PICTURES") > -1 && bTeamTable == false) {
                                bTeamTable = true;
                            } else if (bTeamTable) {
                                if (upper.indexOf("</TR>") > -1) {
                                    bTeamTable = false;
                                    bDone = true;
                                    continue;
                                }
                                if (upper.indexOf("<TD>") > -1) {
                                    int imgIndex = upper.indexOf("<IMG SRC=\"");
                                    if (imgIndex > -1) {
                                        String picFile;
                                        startIndex = imgIndex + 10;
                                        endIndex = upper.indexOf("\"", startIndex);
                                        if (endIndex == -1)
                                            continue;
                                        picFile = str.substring(startIndex, endIndex);
                                        if( str.startsWith("http://") )
                                            picFile = str;

                                        if (pics.contains(picFile) == false)
                                            pics.addElement(picFile);
                                    }
                                }
                            }
                        }

                        r.close();
                    } catch (IOException ioe) {
                    }

                    // download files
                    for (Enumeration e1 = pics.elements(); e1.hasMoreElements();) {
                        String file = (String) e1.nextElement();
                        File f = new File(file);
                        String onlyPicFile = f.getName();
                        if (!isWithinDir(snaps, snaps + onlyPicFile))
                            continue;
                        d.setDownload(onlyPicFile);
                        if (file.startsWith("http://"))
                            downloadFile(file, snaps + onlyPicFile);
                        else
                            downloadFile(dir + file, snaps + onlyPicFile);
                    }

                    if (d != null)
                        d.destroyDLwindow();
                } else {
                    if (new File(team2File).exists() == false) {
                        m_owner.showInformationDialog("Invalid File", "The file you selected for team 2 does not exist.");
                        txtTeam2.requestFocus();
                        return;
                    }
                }
            }
        } else {
            // The port text is either a single number, with the spectator port five higher (8080
            // gives 8080 and 8085), or two numbers split at a colon (8080:9000 gives 8080 and
            // 9000). A non-numeric part, including an empty field, shows a message and aborts the
            // start.
            try {
                String strPort = txtPort.getText();
                int indexPort = strPort.indexOf( ':' );
                if( indexPort == -1 ) {
                    port = Integer.parseInt(txtPort.getText());
                    specPort = port + 5;
                } else {
                    port = Integer.parseInt(strPort.substring(0, indexPort ));
                    specPort = Integer.parseInt( strPort.substring( indexPort+1));
                }
            } catch (NumberFormatException nfe) {
                m_owner.showInformationDialog("Invalid Port", "Port must be a number (I suggest 1025 or greater).");
                txtPort.requestFocus();
                return;
            }

            // A port below 1025 only draws a warning, and the start continues.
            if( port < 1025 || specPort < 1025 ) {
                m_owner.showInformationDialog("System Port", "This port might be reserved by the system.\nIf you have trouble try using ports 1025 or greater.");
            }

            // Client, spectator and all proxy modes must name a host that resolves. Only the
            // success of the lookup matters, because the stored host is the combo text itself. A
            // plain server keeps the local-address text that radServer_actionPerformed filled in.
            if (gameMode == DL_MODE_CLIENT || gameMode == DL_MODE_SPECTATOR ||
                gameMode == DL_MODE_PROX_CLIENT || gameMode == DL_MODE_PROX_SPECTATOR ||
                gameMode == DL_MODE_PROX_SERVER ) {
                InetAddress address = null;
                try {
                    address = InetAddress.getByName((String) txtHost.getSelectedItem());
                } catch (UnknownHostException uhe) {
                    m_owner.showInformationDialog("Invalid Host", "Unknown host name.");
                    txtHost.requestFocus();
                    return;
                }
                host = (String) txtHost.getSelectedItem();
            } else {
                host = (String) txtHost.getSelectedItem();
            }
        }

        // Only the plain client and server set game control; stand-alone and proxy modes leave the
        // owner's flag untouched.
        if (gameMode == DL_MODE_CLIENT) {
            m_owner.m_bGameControl = false;
        } else if (gameMode == DL_MODE_SERVER) {
            m_owner.m_bGameControl = true;
        }

        // The save path is taken from the text field, so typed text counts even if the user never
        // browsed.
        m_owner.m_GameMode = gameMode;
        m_owner.m_team1File = team1File;
        m_owner.m_team2File = team2File;
        m_owner.m_host = host;
        m_owner.m_port = port;
        m_owner.m_specPort = specPort;
        m_owner.m_LoadFile = txtLoad.getText();

        // save options
        Properties props = getProperties("./options.nfo");
        if (props == null)
            props = new Properties();

        // Every option is written back as true or false, so after a start the file always holds
        // the full set of keys. Values loaded here are overwritten.
        if (m_owner.m_bUseWeather)
            props.setProperty("weather", "true");
        else
            props.setProperty("weather", "false");

        if (m_owner.m_bUseKickoffTable)
            props.setProperty("kickofftable", "true");
        else
            props.setProperty("kickofftable", "false");

        if (m_owner.m_bAutoCatch)
            props.setProperty("autocatch", "true");
        else
            props.setProperty("autocatch", "false");

        if (m_owner.m_bMightyBlow2k1)
            props.setProperty("bb2k1mighty", "true");
        else
            props.setProperty("bb2k1mighty", "false");

        if (m_owner.m_bDirtyPlayer2k1)
            props.setProperty("bb2k1dirty", "true");
        else
            props.setProperty("bb2k1dirty", "false");

        if (m_owner.m_bFrenzy2k1)
            props.setProperty("bb2k1frenzy", "true");
        else
            props.setProperty("bb2k1frenzy", "false");

        if (m_owner.m_bBreakTackle2k1)
            props.setProperty("bb2k1breaktackle", "true");
        else
            props.setProperty("bb2k1breaktackle", "false");

        if (m_owner.m_bSureFeet2k1)
            props.setProperty("bb2k1surefeet", "true");
        else
            props.setProperty("bb2k1surefeet", "false");

        if (m_owner.m_bLeap2k1)
            props.setProperty("bb2k1leap", "true");
        else
            props.setProperty("bb2k1leap", "false");

        if (m_owner.m_bTakeRoot2k1)
            props.setProperty("bb2k1takeroot", "true");
        else
            props.setProperty("bb2k1takeroot", "false");

        if (m_owner.m_bWinnings2k1)
            props.setProperty("bb2k1winnings", "true");
        else
            props.setProperty("bb2k1winnings", "false");

        if (m_owner.m_bUseIGMEOY)
            props.setProperty("bb2k1igmeoy", "true");
        else
            props.setProperty("bb2k1igmeoy", "false");

        if (m_owner.m_bSoundOn)
            props.setProperty("sound", "true");
        else
            props.setProperty("sound", "false");

        if (m_owner.m_bBeepOnTurnOver)
            props.setProperty("beep", "true");
        else
            props.setProperty("beep", "false");

        if (m_owner.m_bRangeRuler)
            props.setProperty("rangeruler", "true");
        else
            props.setProperty("rangeruler", "false");

        if (m_owner.m_bResizeWindow)
            props.setProperty("resizablewindow", "true");
        else
            props.setProperty("resizablewindow", "false");

        if (m_owner.m_bLog)
            props.setProperty("log", "true");
        else
            props.setProperty("log", "false");

        if (m_owner.m_bOvertime)
            props.setProperty("overtime", "true");
        else
            props.setProperty("overtime", "false");

        // gametype is written as a number, and the loader accepts it only as 0, 1 or 2.
        props.setProperty( "gametype", Integer.toString( m_owner.m_iGameType ));

        if (m_owner.m_bHandicap2k1)
            props.setProperty("bb2k1handicap", "true");
        else
            props.setProperty("bb2k1handicap", "false");

        if (m_owner.m_bAllowSpectators)
            props.setProperty("spectators", "true");
        else
            props.setProperty("spectators", "false");

        if (m_owner.m_bVerboseDiceSync)
            props.setProperty("verbosedicesync", "true");
        else
            props.setProperty("verbosedicesync", "false");

        if (m_owner.m_bNoGFIAVRoll)
            props.setProperty("nogfiavroll", "true");
        else
            props.setProperty("nogfiavroll", "false");

        if (m_owner.m_bUseGifIcons)
            props.setProperty("usegificons", "true");
        else
            props.setProperty("usegificons", "false");

        try {
            FileOutputStream out = new FileOutputStream("./options.nfo", false);
            props.store(out, "Java Blood Bowl Options");
            out.flush();
            out.close();
        } catch (Exception e3) {
        }

        // save recent lists
        // checks made to assure that file name isn't blank
        team1File = (String) txtTeam1.getSelectedItem();
        // Both team entries are re-read from the combos, so the history keeps what the user
        // entered (for a download, the URL) rather than the local copy path.
        team2File = (String) txtTeam2.getSelectedItem();
        props = getProperties("./recent.nfo");
        if (props == null)
            props = new Properties();
        // Most-recent-first update. A new non-empty entry goes to the front, and a sixth entry is
        // dropped; an entry already present moves to the front, so [a, b, c] with b used becomes
        // [b, a, c]. Spectators leave both team lists alone.
        if( gameMode != DL_MODE_SPECTATOR && gameMode != DL_MODE_PROX_SPECTATOR){
            String key = "recentone";
            if( recentTeams1.contains( team1File) == false && team1File != null && team1File.equals("") == false ) {
                recentTeams1.insertElementAt( team1File, 0 );
                if( recentTeams1.size() > 5 )
                    recentTeams1.removeElementAt(5);
            } else {
                if( recentTeams1.contains( team1File ) ) {
                    recentTeams1.remove( team1File );
                    recentTeams1.insertElementAt( team1File, 0 );
                }
            }

            // Keys are written 1-based, so element 0 becomes recentone1, which the loader selects
            // next time.
            for( int i=1; i <= recentTeams1.size(); i++ )
                props.setProperty( key + i, (String)(recentTeams1.elementAt(i-1)) );

            key = "recenttwo";
            if( recentTeams2.contains( team2File) == false && team2File != null && team2File.equals("") == false ) {
                recentTeams2.insertElementAt( team2File, 0 );
                if( recentTeams2.size() > 5 )
                    recentTeams2.removeElementAt(5);
            } else {
                if( recentTeams2.contains( team2File ) ) {
                    recentTeams2.remove( team2File );
                    recentTeams2.insertElementAt( team2File, 0 );
                }
            }
            for( int i=1; i <= recentTeams2.size(); i++ )
                props.setProperty( key + i, (String)(recentTeams2.elementAt(i-1)) );
        }

        // Host history is kept for client, spectator and every proxy mode. Stand-alone has a blank
        // host and a plain server has the local address filled in by radServer_actionPerformed, so
        // neither updates the list.
        if( gameMode != DL_MODE_SERVER && gameMode != DL_MODE_STAND_ALONE ) {
            String key = "recentthree";
            if( recentHosts.contains( host) == false && host != null && host.equals("") == false ) {
                recentHosts.insertElementAt( host, 0 );
                if( recentHosts.size() > 5 )
                    recentHosts.removeElementAt(5);
            } else {
                if( recentHosts.contains( host ) ) {
                    recentHosts.remove( host );
                    recentHosts.insertElementAt( host, 0 );
                }
            }
            for( int i=1; i <= recentHosts.size(); i++ )
                props.setProperty( key + i, (String)(recentHosts.elementAt(i-1)) );
        }

        // Recent keys not rewritten this time stay in the file, because props was loaded from it
        // first. Write failures are ignored, and the game still starts.
        try {
            FileOutputStream out = new FileOutputStream("./recent.nfo", false);
            props.store(out, "Java Blood Bowl Recent History");
            out.flush();
            out.close();
        } catch (Exception e3) {
        }

        // Hiding and disposing the modal dialog ends the blocking setVisible(true) call and
        // returns control to the code that opened it.
        setVisible( false );
        dispose();
    }

    /**
     * turns on/off the host and port fields for the network game
     **/
    private void setNetworkFields(boolean bOn) {
        txtHost.setEnabled(bOn);
        txtHost.setEditable(bOn);
        txtPort.setEnabled(bOn);
        txtPort.setEditable(bOn);
        // Turning the fields off also blanks them. Turning them on keeps the current text, which
        // each caller then overwrites.
        if (bOn == false) {
            txtHost.setSelectedItem("");
            txtPort.setText("");
        }
    }

    /**
     * The combo and its browse button are switched together, so a disabled team cannot be changed
     * by either route.
     */
    private void setTeam1Enabled(boolean bOn) {
        txtTeam1.setEnabled(bOn);
        txtTeam1.setEditable(bOn);
        butBrowseTeam1.setEnabled(bOn);
    }

    private void setTeam2Enabled(boolean bOn) {
        txtTeam2.setEnabled(bOn);
        txtTeam2.setEditable(bOn);
        butBrowseTeam2.setEnabled(bOn);
    }

    /**
     * Always clears the save path, so switching mode drops any save chosen earlier.
     */
    private void setLoadEnabled(boolean bOn) {
            txtLoad.setText("");
            txtLoad.setEnabled(bOn);
            txtLoad.setEditable(bOn);
            butLoad.setEnabled(bOn);
    }

    /**
     * The mode handlers share one pattern. Clicking the button that is already selected would
     * deselect it, so it is reselected and nothing else changes. Otherwise the handler sets
     * gameMode, clears the other three buttons, and reconfigures the fields and the Start label.
     * Stand-alone switches host and port off and clears them, and enables the save file, both
     * teams and Options.
     */
    void radStandAlone_actionPerformed(ActionEvent e) {
        if (radStandAlone.isSelected() == false)
            radStandAlone.setSelected(true);
        else {
            gameMode = DL_MODE_STAND_ALONE;
            radServer.setSelected(false);
            radClient.setSelected(false);
            radSpectator.setSelected(false);
            setNetworkFields(false);
            butStart.setText( "Start Game");
            setLoadEnabled(true);
            if (txtLoad.getText() != null && txtLoad.getText().equals("") == false) {
                setTeam1Enabled(false);
                setTeam1Enabled(false);
            } else {
                setTeam1Enabled(true);
                setTeam2Enabled(true);
            }
            butOptions.setEnabled(true);
        }
    }

    /**
     * Without proxy, the host field shows the local address as InetAddress.toString gives it (host
     * name, slash, IP) and is locked. With proxy, the host field is blank and editable. The port
     * field shows the current port, and only team one can be chosen.
     */
    void radServer_actionPerformed(ActionEvent e) {
        if (radServer.isSelected() == false)
            radServer.setSelected(true);
        else {
            gameMode = DL_MODE_SERVER;
            if( m_owner.m_bUseProxy )
                gameMode = DL_MODE_PROX_SERVER;
            radStandAlone.setSelected(false);
            radClient.setSelected(false);
            radSpectator.setSelected(false);
            setNetworkFields(true);
            if (gameMode == DL_MODE_SERVER) {
                InetAddress address = null;
                try {
                    address = InetAddress.getLocalHost();
                } catch (UnknownHostException ioe) {
                }
                if (address != null) {
                    txtHost.setSelectedItem(address.toString());
                }
                txtHost.setEditable(false);
                txtHost.setEnabled(false);
                txtPort.setText(Integer.toString(port));
            } else {
                txtHost.setSelectedItem("");
                txtPort.setText(Integer.toString(port));
            }
            butStart.setText( "Host Game");
            setLoadEnabled(true);
            if (txtLoad.getText() != null && txtLoad.getText().equals("") == false) {
                setTeam1Enabled(false);
            } else {
                setTeam1Enabled(true);
            }
            setTeam2Enabled(false);
            butOptions.setEnabled(true);
        }
    }

    /**
     * Client mode leaves the host blank and editable, turns the save file off and clears it, and
     * allows only team one; the proxy flag picks mode 5 over 2.
     */
    void radClient_actionPerformed(ActionEvent e) {
        if (radClient.isSelected() == false)
            radClient.setSelected(true);
        else {
            gameMode = DL_MODE_CLIENT;
            if( m_owner.m_bUseProxy )
                gameMode = DL_MODE_PROX_CLIENT;
            radStandAlone.setSelected(false);
            radServer.setSelected(false);
            radSpectator.setSelected(false);
            setNetworkFields(true);
            txtHost.setSelectedItem("");
            txtPort.setText(Integer.toString(port));

            butStart.setText( "Join Game");
            setLoadEnabled(false);
            setTeam1Enabled(true);
            setTeam2Enabled(false);
        }
    }

    /**
     * Spectator mode allows no teams and no save file. The port field is prefilled with port + 5
     * (8085 by default), the same spectator port that Start derives. With proxy, mode 6 shows the
     * plain port instead.
     */
    void radSpectator_actionPerformed(ActionEvent e) {
        if (radSpectator.isSelected() == false)
            radSpectator.setSelected(true);
        else {
            gameMode = DL_MODE_SPECTATOR;
            radStandAlone.setSelected(false);
            radServer.setSelected(false);
            radClient.setSelected(false);
            setNetworkFields(true);
            txtHost.setSelectedItem("");
            txtPort.setText(Integer.toString(port + 5));
            if( m_owner.m_bUseProxy ) {
                gameMode = DL_MODE_PROX_SPECTATOR;
                txtPort.setText(Integer.toString(port));
            }

            butStart.setText( "Spectate Game");
            setLoadEnabled(false);
            setTeam1Enabled(false);
            setTeam2Enabled(false);
        }

    }

    /**
     * Text containing a colon is left alone so that the game:spectator form can be typed, and an
     * empty field is allowed. Otherwise, if the text does not parse as an int, its last character
     * is removed, so 80a becomes 80. Only one character goes per key release, and a value too
     * large for an int also fails to parse and is trimmed.
     */
    void txtPort_keyReleased(KeyEvent e) {
        String strPort = txtPort.getText();
        if (strPort == null || strPort.equals("") || strPort.indexOf(':') != -1)
            return;

        try {
            // this is just a check to make sure that it's a number
            int p = Integer.parseInt(strPort);
        } catch (NumberFormatException nfe) {
            if( strPort.length() == 1 )
                txtPort.setText("");
            else
                txtPort.setText(strPort.substring(0, strPort.length() - 1));
            return;
        }

    }

    /**
     * About, Options and Map each open a modal dialog on the owner, and show blocks until that
     * dialog is closed.
     */
    void butAbout_actionPerformed(ActionEvent e) {
        AboutScreen sc = new AboutScreen( m_owner );
        sc.show();
    }

    void butOptions_actionPerformed(ActionEvent e) {
        OptionScreen o = new OptionScreen(m_owner);
        o.show();
    }

    void butMap_actionPerformed(ActionEvent e) {
        MapScreen ms = new MapScreen( m_owner );
        ms.show();
    }

    /**
     * Modal splash that shows ./pics/splash.gif at a fixed 527 by 330 size, centered on the screen
     * rather than on the owner.
     */
    public class AboutScreen extends JDialog {
        Toolkit tk;
        Font fnt = null;

        public AboutScreen(Frame f) {
            super(f, "About Blood Bowl", true);

            JLabel l = new JLabel(new ImageIcon("./pics/splash.gif"));
            getContentPane().add(l, BorderLayout.CENTER);
            this.setSize(527, 330);

            tk = Toolkit.getDefaultToolkit();
            Dimension sz = tk.getScreenSize();
            int w = getWidth();
            int h = getHeight();
            setBounds( (sz.width-w)/2, (sz.height-h)/2, w, h );
            setResizable(false);
        }

        /**
         * Draws the owner's version text over the splash at (350, 37) in a bold font one point
         * smaller than the current one; the font is created once and cached in fnt. Font, color
         * and antialiasing are restored afterwards, so later painting with the same Graphics is
         * not affected.
         */
        public void paint(Graphics g ) {
            super.paint(g);
            Graphics2D g2 = (Graphics2D)g;
            Font origF = g2.getFont();
            Color c = g2.getColor();
            if( fnt == null )
                fnt = new Font(g2.getFont().getName(), Font.BOLD, g2.getFont().getSize()-1 );

            g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );

            g2.setFont( fnt );
            g2.setColor( Color.black );
            g2.drawString( m_owner.m_version, 350, 37 );
            g2.setFont( origF );
            g2.setColor( c );
            g2.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT );
        }

        /**
         * Default handling runs first and hides the dialog. Then the dialog is disposed and the
         * cached font dropped, so a new font is built if the dialog paints again.
         */
        protected void processWindowEvent(WindowEvent e) {
            super.processWindowEvent(e);
            if (e.getID() == e.WINDOW_CLOSING) {
                setVisible(false);
                dispose();
                fnt = null;
            }
        }

    }

    /**
     * Chooser filter that matches one extension regardless of case. It always accepts directories
     * so the user can navigate into them.
     */
    class SimpleFilter extends FileFilter {
        private String description = null;
        private String dottedExtension = null;

        public SimpleFilter(String extension, String description) {
            this.description = description;
            // The extension is stored with its dot, so foo.xhtml does not match html.
            dottedExtension = ("." + extension.toLowerCase());
        }

        public String getDescription() {
            return description;
        }

        public boolean accept(File f) {
            if (f == null)
                return false;

            if (f.isDirectory())
                return true;

            return (f.getName().toLowerCase().endsWith(dottedExtension));
        }
    }

    /**
     * Loads a properties file into a new set. Any failure, including a missing file, is printed
     * and yields an empty set, so this method never returns null.
     */
    public static Properties getProperties(String filename) {
        Properties p = new Properties();
        try {
            FileInputStream in = new FileInputStream(filename);
            p.load(in);
            in.close();
        } catch (Exception e2) {
            System.out.println(e2.toString());
        }

        return p;
    }

    /**
     * Shorthand that always reports a failure in a dialog.
     */
    private int downloadFile(String urlStr, String localFile) {
        return downloadFile(urlStr, localFile, true);
    }

    /**
     * Returns true only when path, after getCanonicalPath resolves its . and .. parts, lies inside
     * base. The separator appended to base stops a sibling folder with the same prefix, such as
     * ./teamsX, from matching ./teams. Any IOException counts as outside.
     */
    private static boolean isWithinDir(String base, String path) {
        try {
            String b = new File(base).getCanonicalPath() + File.separator;
            String p = new File(path).getCanonicalPath();
            return p.startsWith(b);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies a URL's body to localFile in reads of up to 2048 bytes, creating the parent folders
     * first. The parent is the text before the last backslash or slash; a path with neither makes
     * substring throw, and the last catch turns that into a failure. Returns 0 on success and -1
     * on any exception, showing the exception text in a dialog when bErrorScreen is set.
     */
    private int downloadFile(String urlStr, String localFile, boolean bErrorScreen) {
        try {
            URL url = new URL(urlStr);
            URLConnection conn = url.openConnection();
            InputStream binaryin = url.openStream();
            int len = conn.getContentLength();

            int slashIndex = localFile.lastIndexOf('\\');
            if (slashIndex == -1)
                slashIndex = localFile.lastIndexOf('/');

            File f = new File(localFile.substring(0, slashIndex));
            if (f.exists() == false)
                f.mkdirs();

            FileOutputStream fout = new FileOutputStream(localFile);

            byte[] buffer = new byte[2048];
            int numread = -1;
            while ((numread = binaryin.read(buffer)) != -1) {
                fout.write(buffer, 0, numread);
            }

            fout.flush();
            binaryin.close();
            fout.close();
        } catch (MalformedURLException murle) {
            if (bErrorScreen)
                m_owner.showInformationDialog("MalformedURLException", urlStr + "\n" + murle.toString());
            return -1;
        } catch (FileNotFoundException fnfe) {
            if (bErrorScreen)
                m_owner.showInformationDialog("FileNotFoundException", urlStr + "\n" + fnfe.toString());
            return -1;
        } catch (IOException ioe) {
            if (bErrorScreen)
                m_owner.showInformationDialog("IOException", urlStr + "\n" + ioe.toString());
            return -1;
        } catch (Exception ee) {
            if (bErrorScreen)
                m_owner.showInformationDialog("Exception", urlStr + "\n" + ee.toString());
            return -1;
        }
        return 0;
    }

    /**
     * Undecorated status window naming the file being fetched, in red for team one and blue for
     * team two. Downloads run inside the Start handler on the event thread, so ordinary repaints
     * would have to wait. A daemon thread therefore paints the window directly whenever
     * setDownload marks it changed.
     */
    public class DownloadWindow extends Window {

        private String currentFile;
        private int size;
        private final Color backColor = Color.lightGray;
        private int x;
        private int y;
        private Font boldFont = null;
        int team = 1;

        Toolkit tk;
        Thread t = null;

        /**
         * setDownload sets this flag and the painter thread clears it. It starts true so that the
         * first file name is painted once.
         */
        boolean bChanged = true;

        public DownloadWindow(java.awt.Frame f, String s, int team ) {
            super(f);
            currentFile = s;
            this.team = team;

            tk = Toolkit.getDefaultToolkit();
            // Also makes the setup dialog fixed-size.
            BbowlDialog.this.setResizable(false);
            showDownloadScreen();
        }

        /**
         * Centers a 321 by 51 window on the screen, shows it, and starts the painter thread only
         * once; a later call only repositions and shows the window.
         */
        public void showDownloadScreen() {
            Dimension sz = tk.getScreenSize();
            this.setBackground(backColor);
            int w = 321;
            int h = 51;
            int x = (sz.width - w) / 2;
            int y = (sz.height - h) / 2;
            this.setBounds(x, y, w, h);
            this.setVisible(true);

            if (t == null) {
                t = new Thread(new UpdateScreenThread(this));
                t.setDaemon(true);
                t.start();
            }
        }

        public void setDownload(String file) {
            currentFile = file;
            setChanged(true);
        }

        /**
         * The interrupt wakes the painter from its sleep with InterruptedException, which ends its
         * loop and disposes its Graphics. The window is then hidden and released.
         */
        public void destroyDLwindow() {
            if (t != null) {
                if (t.isAlive())
                    t.interrupt();
            }
            this.setVisible(false);
            boldFont = null;
            dispose();
        }

        /**
         * Clears the inner area, draws three nested raised 3D frames as the border, then draws the
         * file name in a bold font five points larger than the current one, cached after the first
         * paint. Font, color and antialiasing are restored afterwards.
         */
        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            Font oldFont = g2.getFont();
            Color c = g2.getColor();

            if (boldFont == null) {
                boldFont = new Font(g2.getFont().getName(), Font.BOLD, g2.getFont().getSize() + 5);
            }

            g2.setColor(backColor);
            g2.fillRect(5, 5, 311, 41);

            g2.draw3DRect(0, 0, 320, 50, true);
            g2.draw3DRect(1, 1, 318, 48, true);
            g2.draw3DRect(2, 2, 316, 46, true);

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            g2.setFont(boldFont);
            if( team == 1)
                g2.setColor(Color.red);
            else
                g2.setColor(Color.blue);
            g2.drawString("Downloading: " + currentFile, 10, 32);

            g2.setFont(oldFont);
            g2.setColor(c);

            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }

        /**
         * Synchronized so that a flag written on the event thread is seen by the painter thread,
         * and the painter's clear is seen in turn.
         */
        synchronized public void setChanged(boolean b) {
            bChanged = b;
        }

        synchronized public boolean getChanged() {
            return bChanged;
        }

        class UpdateScreenThread implements Runnable {
            DownloadWindow d = null;
            public UpdateScreenThread(DownloadWindow d) {
                this.d = d;
            }

            /**
             * Takes one Graphics for the window's lifetime and paints through it on each 50 ms
             * tick where the flag is set. Any exception, including the interrupt from
             * destroyDLwindow, ends the loop, and finally releases the Graphics.
             */
            public void run() {
                Graphics g = d.getGraphics();
                try {
                    while (true) {
                        if (d.getChanged()) {
                            d.paint(g);
                            d.setChanged(false);
                        }
                        Thread.sleep(50);
                    }
                } catch (Exception e) {
                } finally {
                    if (g != null) {
                        g.dispose();
                        g = null;
                    }
                }
            }
        }
    }

    /**
     * Checkbox editor for the owner's option flags. Each box starts from the owner's current
     * value. There is no OK or Cancel button, so closing the window applies every change, and the
     * next successful Start saves them to ./options.nfo.
     */
    public class OptionScreen extends JDialog {
        Toolkit tk;
        JCheckBox chkWeather;
        JCheckBox chkKickoff;
        JCheckBox chkAutoCatch;
        JCheckBox chkBB2k1Mighty;
        JCheckBox chkBB2k1Dirty;
        JCheckBox chkBB2k1Frenzy;
        JCheckBox chkBB2k1BreakTackle;
        JCheckBox chkBB2k1SureFeet;
        JCheckBox chkBB2k1Leap;
        JCheckBox chkBB2k1TakeRoot;
        JCheckBox chkBB2k1IGMEOY;
        JCheckBox chkBB2k1Winnings;
        JCheckBox chkSound;
        JCheckBox chkBeep;
        JCheckBox chkOvertime;
        JCheckBox chkRangeRuler;
        JCheckBox chkResizable;
        JCheckBox chkLog;
        JCheckBox chkBB2k1Handicap;
        JCheckBox chkSemiFinal;
        JCheckBox chkFinal;
        JCheckBox chkSpectator;
        JCheckBox chkVerboseDS;
        JCheckBox chkNoGFIAVroll;
        JCheckBox chkUseGifIcons;

        public OptionScreen(Frame f) {
            super(f, "Dungeon Bowl Options", true);
            this.setSize(350, 290);
            this.getContentPane().setLayout(new BorderLayout());

            // GridLayout(0, 2) adds rows as needed. Boxes are added in left and right pairs, so
            // the 25 boxes fill 13 rows, with the last row holding only a left cell.
            JPanel contents = new JPanel(new GridLayout(0, 2, 3, 7));
            contents.setBorder(new EmptyBorder(5, 5, 5, 5));

            chkWeather = new JCheckBox("Weather", m_owner.m_bUseWeather);
            // Weather, kickoff table, overtime, spectators and verbose dice sync are shown but
            // cannot be changed here. Their current values still pass through unchanged when the
            // window closes.
            chkWeather.setEnabled( false );
            chkKickoff = new JCheckBox("Kickoff Table", m_owner.m_bUseKickoffTable);
            chkKickoff.setEnabled(false);
            chkAutoCatch = new JCheckBox("BB2k1 Auto catch/pickup", m_owner.m_bAutoCatch);
            chkBB2k1Mighty = new JCheckBox("BB2k1 Mighty Blow", m_owner.m_bMightyBlow2k1);
            chkBB2k1Dirty = new JCheckBox("BB2k1 Dirty Player", m_owner.m_bDirtyPlayer2k1);
            chkBB2k1Frenzy = new JCheckBox("BB2k1 Frenzy", m_owner.m_bFrenzy2k1);
            chkBB2k1BreakTackle = new JCheckBox("BB2k1 Break Tackle", m_owner.m_bBreakTackle2k1);
            chkBB2k1SureFeet = new JCheckBox("BB2k1 Sure Feet", m_owner.m_bSureFeet2k1);
            chkBB2k1Leap = new JCheckBox("BB2k1 Leap", m_owner.m_bLeap2k1);
            chkBB2k1TakeRoot = new JCheckBox("BB2k1 Take Root", m_owner.m_bTakeRoot2k1);
            chkBB2k1Winnings = new JCheckBox("BB2k1 Winnings", m_owner.m_bWinnings2k1);
            chkBB2k1IGMEOY = new JCheckBox("BB2k1 IGMEOY", m_owner.m_bUseIGMEOY);
            chkSound = new JCheckBox("Sound", m_owner.m_bSoundOn);
            chkBeep = new JCheckBox("Beep on turnover", m_owner.m_bBeepOnTurnOver);
            chkOvertime = new JCheckBox("Overtime", m_owner.m_bOvertime);
            chkOvertime.setEnabled( false );
            chkRangeRuler = new JCheckBox("Show Range Ruler", m_owner.m_bRangeRuler);
            chkResizable = new JCheckBox("Resizable Window", m_owner.m_bResizeWindow);
            chkLog = new JCheckBox("Log Messages", m_owner.m_bLog);
            // Game type 0, 1 or 2 is shown as two independent boxes: semi-final for 1 and final
            // for 2, with both clear for 0.
            chkSemiFinal = new JCheckBox("Semi-Final Game", m_owner.m_iGameType == 1);
            chkFinal = new JCheckBox("Final Game", m_owner.m_iGameType == 2);
            chkBB2k1Handicap = new JCheckBox("No Bonus MVPs", m_owner.m_bHandicap2k1);
            chkSpectator = new JCheckBox("Allow Spectators", m_owner.m_bAllowSpectators );
            chkSpectator.setEnabled(false);
            chkVerboseDS = new JCheckBox("Verbose Dice Sync", m_owner.m_bVerboseDiceSync);
            chkVerboseDS.setEnabled(false);
            chkNoGFIAVroll = new JCheckBox("No GFI AV Roll", m_owner.m_bNoGFIAVRoll);
            chkUseGifIcons = new JCheckBox("Use Dana Whitcombe's Icons", m_owner.m_bUseGifIcons);

            contents.add(chkWeather);
            contents.add(chkAutoCatch);
            contents.add(chkKickoff);
            contents.add(chkBB2k1Mighty);
            contents.add(chkOvertime);
            contents.add(chkBB2k1Dirty);
            contents.add(chkSound);
            contents.add(chkBB2k1Frenzy);
            contents.add(chkBeep);
            contents.add(chkBB2k1BreakTackle);
            contents.add(chkRangeRuler);
            contents.add(chkBB2k1SureFeet);
            contents.add(chkResizable);
            contents.add(chkBB2k1Leap);
            contents.add(chkLog);
            contents.add(chkBB2k1TakeRoot);
            contents.add(chkSemiFinal);
            contents.add(chkBB2k1Winnings);
            contents.add(chkFinal);
            contents.add(chkBB2k1IGMEOY);
            contents.add(chkBB2k1Handicap);
            contents.add(chkNoGFIAVroll);
            contents.add(chkVerboseDS);
            contents.add(chkSpectator);
            contents.add(chkUseGifIcons);

            getContentPane().add(contents, BorderLayout.CENTER);

            tk = Toolkit.getDefaultToolkit();
            Dimension sz = tk.getScreenSize();
            int w = getWidth();
            int h = getHeight();
            setBounds((sz.width - w) / 2, (sz.height - h) / 2, w, h);
            setResizable(false);
        }

        /**
         * Runs after the default handling has hidden the dialog. Every flag is copied from its
         * box, disabled boxes included, and the range ruler setting is pushed to the field at
         * once.
         */
        protected void processWindowEvent(WindowEvent e) {
            super.processWindowEvent(e);
            if (e.getID() == e.WINDOW_CLOSING) {
                m_owner.m_bUseWeather = chkWeather.isSelected();
                m_owner.m_bUseKickoffTable = chkKickoff.isSelected();
                m_owner.m_bAutoCatch = chkAutoCatch.isSelected();
                m_owner.m_bMightyBlow2k1 = chkBB2k1Mighty.isSelected();
                m_owner.m_bDirtyPlayer2k1 = chkBB2k1Dirty.isSelected();
                m_owner.m_bFrenzy2k1 = chkBB2k1Frenzy.isSelected();
                m_owner.m_bBreakTackle2k1 = chkBB2k1BreakTackle.isSelected();
                m_owner.m_bSureFeet2k1 = chkBB2k1SureFeet.isSelected();
                m_owner.m_bLeap2k1 = chkBB2k1Leap.isSelected();
                m_owner.m_bTakeRoot2k1 = chkBB2k1TakeRoot.isSelected();
                m_owner.m_bWinnings2k1 = chkBB2k1Winnings.isSelected();
                m_owner.m_bUseIGMEOY = chkBB2k1IGMEOY.isSelected();
                m_owner.m_bSoundOn = chkSound.isSelected();
                m_owner.m_bBeepOnTurnOver = chkBeep.isSelected();
                m_owner.m_bOvertime = chkOvertime.isSelected();
                m_owner.m_bAllowSpectators = chkSpectator.isSelected();
                m_owner.m_bVerboseDiceSync = chkVerboseDS.isSelected();
                m_owner.m_bNoGFIAVRoll = chkNoGFIAVroll.isSelected();
                m_owner.m_bUseGifIcons = chkUseGifIcons.isSelected();
                m_owner.m_bRangeRuler = chkRangeRuler.isSelected();
                m_owner.m_field.setShowRangeRuler( m_owner.m_bRangeRuler );
                m_owner.m_bResizeWindow = chkResizable.isSelected();

                // setResize runs only when the frame's current resizable state differs from the
                // new setting.
                if( m_owner.isResizable() != m_owner.m_bResizeWindow  )
                    m_owner.setResize( m_owner.m_bResizeWindow );

                m_owner.m_bLog = chkLog.isSelected();
                // Final takes precedence when both boxes are ticked: the result is 2, else 1 for
                // semi-final, else 0.
                if( chkFinal.isSelected() )
                    m_owner.m_iGameType = 2;
                else {
                    if( chkSemiFinal.isSelected() )
                        m_owner.m_iGameType = 1;
                    else
                        m_owner.m_iGameType = 0;
                }
                m_owner.m_bHandicap2k1 = chkBB2k1Handicap.isSelected();

                setVisible(false);
                dispose();
            }

        }

    }

    /**
     * Picker for the dungeon layout: eight radio buttons in one ButtonGroup, so at most one is
     * selected, each next to a preview image from ./pics. The owner's current value preselects its
     * button, and closing the window writes the choice back.
     */
    public class MapScreen extends JDialog {
        Toolkit tk;
        ButtonGroup bGroup;
        JRadioButton radMap1;
        JLabel labMap1;
        JRadioButton radMap2;
        JLabel labMap2;
        JRadioButton radMap3;
        JLabel labMap3;
        JRadioButton radMap4;
        JLabel labMap4;
        JRadioButton radMap5;
        JLabel labMap5;
        JRadioButton radMap6;
        JLabel labMap6;
        JRadioButton radMap7;
        JLabel labMap7;
        JRadioButton radMap8;
        JLabel labMap8;

        public MapScreen(Frame f) {
            super(f, "Dungeon Bowl Map Layouts", true);
            this.setSize(595, 530);
            this.getContentPane().setLayout(new BorderLayout());

            // A 4 by 4 grid: each row holds two button-and-preview pairs, so the 8 pairs fill all
            // 16 cells.
            JPanel contents = new JPanel(new GridLayout(4, 4, 5, 0));
            contents.setBorder(new EmptyBorder(5, 5, 5, 5));

            radMap1= new JRadioButton( "Map 1        " );
            radMap2 = new JRadioButton( "Map 2        ");
            radMap3 = new JRadioButton( "Map 3        ");
            radMap4 = new JRadioButton( "Map 4        ");
            radMap5 = new JRadioButton( "Map 5        ");
            radMap6 = new JRadioButton( "Map 6        ");
            radMap7 = new JRadioButton( "Map 7        ");
            radMap8 = new JRadioButton( "Map 8        ");

            radMap1.setHorizontalAlignment(SwingConstants.RIGHT);
            radMap2.setHorizontalAlignment(SwingConstants.RIGHT);
            radMap3.setHorizontalAlignment(SwingConstants.RIGHT);
            radMap4.setHorizontalAlignment(SwingConstants.RIGHT);
            radMap5.setHorizontalAlignment(SwingConstants.RIGHT);
            radMap6.setHorizontalAlignment(SwingConstants.RIGHT);
            radMap7.setHorizontalAlignment(SwingConstants.RIGHT);
            radMap8.setHorizontalAlignment(SwingConstants.RIGHT);

            bGroup = new ButtonGroup();
            bGroup.add( radMap1 );
            bGroup.add( radMap2 );
            bGroup.add( radMap3 );
            bGroup.add( radMap4 );
            bGroup.add( radMap5 );
            bGroup.add( radMap6 );
            bGroup.add( radMap7 );
            bGroup.add( radMap8 );

            labMap1 = new JLabel( new ImageIcon("./pics/setup1.gif"));
            labMap2 = new JLabel( new ImageIcon("./pics/setup2.gif"));
            labMap3 = new JLabel( new ImageIcon("./pics/setup3.gif"));
            labMap4 = new JLabel( new ImageIcon("./pics/setup4.gif"));
            labMap5 = new JLabel( new ImageIcon("./pics/setup5.gif"));
            labMap6 = new JLabel( new ImageIcon("./pics/setup6.gif"));
            labMap7 = new JLabel( new ImageIcon("./pics/setup7.gif"));
            labMap8 = new JLabel( new ImageIcon("./pics/setup8.gif"));

            contents.add( radMap1 );
            contents.add( labMap1);

            contents.add( radMap2 );
            contents.add( labMap2);

            contents.add( radMap3 );
            contents.add( labMap3);

            contents.add( radMap4 );
            contents.add( labMap4);

            contents.add( radMap5 );
            contents.add( labMap5);

            contents.add( radMap6 );
            contents.add( labMap6);

            contents.add( radMap7 );
            contents.add( labMap7);

            contents.add( radMap8 );
            contents.add( labMap8);

            // Only values 1 to 8 preselect a button; any other value leaves all eight buttons
            // clear.
            switch( m_owner.m_dungeonSetup ) {
            case 1:
                radMap1.setSelected( true );
                break;
            case 2:
                radMap2.setSelected( true );
                break;
            case 3:
                radMap3.setSelected( true );
                break;
            case 4:
                radMap4.setSelected( true );
                break;
            case 5:
                radMap5.setSelected( true );
                break;
            case 6:
                radMap6.setSelected( true );
                break;
            case 7:
                radMap7.setSelected( true );
                break;
            case 8:
                radMap8.setSelected( true );
                break;
            }

            getContentPane().add(contents, BorderLayout.CENTER);

            tk = Toolkit.getDefaultToolkit();
            Dimension sz = tk.getScreenSize();
            int w = getWidth();
            int h = getHeight();
            setBounds((sz.width - w) / 2, (sz.height - h) / 2, w, h);
            setResizable(false);
        }

        /**
         * After the default handling hides the dialog, the number of the selected button is
         * stored. If nothing is selected, m_dungeonSetup keeps its old value.
         */
        protected void processWindowEvent(WindowEvent e) {
            super.processWindowEvent(e);
            if (e.getID() == e.WINDOW_CLOSING) {
                if( radMap1.isSelected() )
                    m_owner.m_dungeonSetup = 1;
                else if( radMap2.isSelected() )
                    m_owner.m_dungeonSetup = 2;
                else if( radMap3.isSelected() )
                    m_owner.m_dungeonSetup = 3;
                else if( radMap4.isSelected() )
                    m_owner.m_dungeonSetup = 4;
                else if( radMap5.isSelected() )
                    m_owner.m_dungeonSetup = 5;
                else if( radMap6.isSelected() )
                    m_owner.m_dungeonSetup = 6;
                else if( radMap7.isSelected() )
                    m_owner.m_dungeonSetup = 7;
                else if( radMap8.isSelected() )
                    m_owner.m_dungeonSetup = 8;

                setVisible(false);
                dispose();
            }

        }

    }

}
