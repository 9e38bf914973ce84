/*
 * Builds and runs a multi-window docking GUI with the DockingFrames library. Each view is a
 * dockable on one screen station, and each window of that station is a frame with its own menu bar
 * and a status bar that starts hidden. init creates the controller, the screen station and the
 * frontend; every other static method uses dc, front and screen, so it must run first. setup then
 * recreates the persistent views from saved properties and either restores the saved XML layout or
 * builds an initial split layout, and setAllSolariumProperties writes those properties back. A
 * shared zOrder list of windows, front first, decides where a dropped pane combines and how the
 * relocator ranks stations.
 */
package com.sun.spot.solarium.gui;

import bibliothek.gui.DockController;
import bibliothek.gui.DockFrontend;
import bibliothek.gui.DockStation;
import bibliothek.gui.Dockable;
import bibliothek.gui.dock.DefaultDockable;
import bibliothek.gui.dock.DockElement;
import bibliothek.gui.dock.ScreenDockStation;
import bibliothek.gui.dock.SplitDockStation;
import bibliothek.gui.dock.StackDockStation;
import bibliothek.gui.dock.accept.DockAcceptance;
import bibliothek.gui.dock.control.ControllerSetupCollection;
import bibliothek.gui.dock.control.DefaultDockControllerFactory;
import bibliothek.gui.dock.control.DefaultDockRelocator;
import bibliothek.gui.dock.control.DockRelocator;
import bibliothek.gui.dock.event.DockFrontendAdapter;
import bibliothek.gui.dock.event.DockableFocusEvent;
import bibliothek.gui.dock.event.DockableFocusListener;
import bibliothek.gui.dock.layout.DockSituationIgnore;
import bibliothek.gui.dock.station.Combiner;
import bibliothek.gui.dock.station.screen.ScreenDockFrame;
import bibliothek.gui.dock.station.screen.ScreenDockWindow;
import bibliothek.gui.dock.station.screen.ScreenDockWindowFactory;
import bibliothek.gui.dock.station.split.SplitDockStationFactory;
import bibliothek.gui.dock.station.split.SplitDockStationLayout;
import bibliothek.gui.dock.station.split.SplitDockTree;
import bibliothek.gui.dock.station.stack.StackDockComponent;
import bibliothek.gui.dock.station.stack.StackDockComponentFactory;
import bibliothek.gui.dock.station.stack.StackDockComponentParent;
import bibliothek.gui.dock.station.support.PlaceholderMap;
import bibliothek.gui.dock.themes.BasicTheme;
import bibliothek.gui.dock.themes.NoStackTheme;
import bibliothek.gui.dock.themes.basic.BasicStackDockComponent;
import bibliothek.gui.dock.title.DockTitle;
import bibliothek.gui.dock.title.DockTitleRequest;
import bibliothek.gui.dock.title.DockTitleVersion;
import bibliothek.gui.dock.util.DockUtilities;
import bibliothek.gui.dock.util.Priority;
import bibliothek.gui.dock.util.WindowProvider;
import bibliothek.gui.dock.util.WindowProviderListener;
import bibliothek.gui.dock.util.color.ColorManager;
import bibliothek.util.xml.XElement;
import bibliothek.util.xml.XIO;

import com.sun.spot.client.SPOTWorldCommands;
import com.sun.spot.solarium.Solarium;
import com.sun.spot.solarium.gui.logging.LogWindow;
import com.sun.spot.solarium.gui.views.deployment.Deployment;
import com.sun.spot.solarium.spotworld.SpotWorld;
import com.sun.spot.solarium.spotworld.common.LocaleUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

public class DockingFrameUtilities {
    /**
     * Property keys. setAllSolariumProperties writes the shown view titles, the frontend XML
     * layout and the titles whose frame shows a status bar under these keys, and setup reads them
     * back.
     */
    public static final String DISPLAYED_VIEWS = "Displayed Views";
    public static final String DOCK_INFO = "Dock Info";
    public static final String SHOW_STATUS_BARS = "Show Status Bar";
    /**
     * Counter that gives non-persistent panes their frontend keys "dockable0", "dockable1" and so
     * on. It only goes up, so a key is not reused within one run.
     */
    private static int dockableCounter = 0;
    /**
     * Numbers the frames that hold combined panes, giving titles such as "Solarium 1" and
     * "Solarium 2". It is incremented inside the frame's setDockable override.
     */
    private static int windowCounter = 0;
    /**
     * Extra pixels added to requested pane sizes and to the top inset of each frame's dockable
     * area. setupIfMac lowers it from 60 to 30 when the screen menu bar is in use, so it must be
     * final before any window is made.
     */
    private static int frameHeight = 60;  // excess height of frame
    private static int frameWidth = 10; // excess width
    private static SpotWorldPortal spotWorldPortal;
    /**
     * Installed into the controller properties by init, so every window of the screen station
     * comes from this factory.
     */
    private static SolariumScreenDockWindowFactory factory = new SolariumScreenDockWindowFactory();
    private static DockController dc;
    private static DockFrontend front;
    private static ScreenDockStation screen;
    /**
     * Named views such as the inspector, SPOT view, log and deployments. These are registered
     * under their title, kept when hidden (except deployments), saved by title, and they are the
     * only dockables the final layout keeps (see setIgnoreForFinal in init).
     */
    private static Vector<Dockable> persistentDockables = new Vector<Dockable>();
    /**
     * Windows ordered by most recent focus or activation, index 0 being frontmost. Entries are
     * moved to the front by the focus and window listeners and removed when a frame closes.
     */
    private static Vector<Window> zOrder = new Vector<Window>();

    /**
     * Null until the log pane is first created, by setup or by the View menu; after that the menu
     * shows this same dockable again.
     */
    private static Dockable logWindow = null;
    
    // Screen station that searches combine targets in z-order and remembers where the drop occurred
    private static class TakeAllScreenDockStation extends ScreenDockStation {
        /**
         * Filled in only when searchCombineDockable finds a target, and left as they are
         * otherwise. SplitCombiner reads them to pick the split side.
         */
        public int dropX, dropY;
        public Window dropWindow;
        
        public TakeAllScreenDockStation(JFrame frame) {super(frame);}
        public TakeAllScreenDockStation(WindowProvider wp) {super(wp);}

        /**
         * Walks zOrder from front to back. For each window it scans every screen window whose
         * dockable lives in that window and whose bounds hold the point, and it returns the first
         * one that passes the controller's acceptance and both accept checks. A frame in front
         * therefore wins over one behind it at the same point. A window missing from zOrder is
         * never matched, and null means no combine.
         */
        @Override
        protected ScreenDockWindow searchCombineDockable(int x, int y, Dockable drop) {
            DockAcceptance acceptance = getController() == null ? null : getController().getAcceptance();
            for (Window w : zOrder) {
                int n = getDockableCount();
                for (int i = 0; i < n; i++) {
                    ScreenDockWindow win = getWindow(i);
                    Dockable d = win.getDockable();
                    // zOrder holds AWT windows, so the real window around the dockable's component
                    // is compared rather than the ScreenDockWindow itself.
                    Window dw = SwingUtilities.getWindowAncestor(d.getComponent());
                    if (dw == w && win.getWindowBounds().contains(x, y)) {
                        Dockable child = win.getDockable();
                        if (acceptance != null && !acceptance.accept(this, child, drop)) continue;
                        if( !drop.accept( this, child))
                            continue;
                        
                        if( !child.accept( this, drop ))
                            continue;
                        dropWindow = dw;
                        dropX = x;
                        dropY = y;
                        return win;
                    }
                }
            }
            return null;
        }
    }
    
    // DockingFrames 1.0.8 asks a dockable for its title with a request: answer it with
    // getDockTitle, which by default takes the title the version's factory makes
    private static class TitledSplitDockStation extends SplitDockStation {
        /**
         * Builds a throwaway request with an empty answer callback, lets the version fill it in,
         * and reads back the answer. Subclasses override this method to suppress titles.
         */
        public DockTitle getDockTitle(DockTitleVersion version) {
            DockTitleRequest request = new DockTitleRequest(getDockParent(), this, version) {
                protected void answer(DockTitle previous, DockTitle title) {}
            };
            version.request(request);
            return request.getAnswer();
        }

        /**
         * Routes every title request through getDockTitle, so overriding getDockTitle is enough to
         * decide what each request gets.
         */
        @Override
        public void requestDockTitle(DockTitleRequest request) {
            request.answer(getDockTitle(request.getVersion()));
        }
    }

    // Split station that shows no title for screen, stack, split and flap window titles
    private static class MySplitDockStation extends TitledSplitDockStation {
        @Override
        public DockTitle getDockTitle(DockTitleVersion version) {
            // Returns no title for these four title versions and falls back to the default request
            // for every other version.
            if ("screen dock".equals(version.getID()) ||
                "stack".equals(version.getID()) ||
                "split".equals(version.getID()) ||
                "flap window".equals(version.getID())) {
                    return null;
            }
            return super.getDockTitle(version);
        }
    
        /**
         * Matches MySplitDockStationFactory.getID, so a saved layout is rebuilt with that factory
         * and the restored splits keep their title suppression.
         */
        public String getFactoryID() {return "MySplitDockStationFactory";}
    }
    
    /**
     * Registered by init in place of the default split station factory.
     */
    private static class MySplitDockStationFactory extends SplitDockStationFactory {
        @Override
        protected MySplitDockStation createStation() {return new MySplitDockStation();}
        
        public String getID() {return "MySplitDockStationFactory";}

        /**
         * Overridden so that layouts read back from XML build a MySplitDockStation rather than the
         * base station.
         */
        @Override
        public SplitDockStation layout(SplitDockStationLayout layout) {
            MySplitDockStation station = createStation();
            setLayout(station, layout);
            return station;
        }

        /**
         * Same as the overload above, but also places the given children, looked up by id in the
         * map, into the new station.
         */
        @Override
        public SplitDockStation layout(SplitDockStationLayout layout, Map<Integer, Dockable> children) {
            MySplitDockStation station = createStation();
            setLayout(station, layout, children);
            return station;
        }
    }
    
    // Combiner that drops into split panes, choosing the split direction
    // from the drop location recorded by TakeAllScreenDockStation
    private static class SplitCombiner implements Combiner {
        /**
         * Ignores the placeholders and delegates to the three-argument combine.
         */
        public Dockable combine(Dockable old, Dockable drop, DockStation parent, PlaceholderMap placeholders) {
            return combine(old, drop, parent);
        }

        /**
         * Installed by init as the screen combiner's delegate. Combining two panes makes a new
         * split station tied to dc, with the two halves divided at 0.5.
         */
        public Dockable combine(Dockable old, Dockable drop, DockStation parent) {
            // new splitpane
            MySplitDockStation combination = new MySplitDockStation();
            combination.setController(dc);
            SplitDockTree layout = new SplitDockTree();
            
            // hackery to determine where drop occurred and pick a split direction
            TakeAllScreenDockStation ts = (TakeAllScreenDockStation)screen;
            if (ts.dropWindow != null) {
                Point pt = ts.dropWindow.getLocationOnScreen();
                int w2 = ts.dropWindow.getWidth()/2, h2 = ts.dropWindow.getHeight()/2;
                // dx and dy are the window centre minus the drop point, positive when the drop is
                // left of or above the centre. Example: a 400x200 window at (100,100) has w2=200,
                // h2=100 and centre (300,200); a drop at (350,120) gives dx=-50 and dy=80.
                int dx = pt.x+w2 - ts.dropX, dy = pt.y+h2 - ts.dropY;
                
                // if drop point within bounds of window...
                if (Math.abs(dx) <= w2 && Math.abs(dy) <= h2) {
                    // ... split along axis with the biggest delta
                    if (Math.abs((float)dx / (float)w2) < Math.abs((float)dy/(float)h2)) {
                        // The vertical axis is chosen when the drop is relatively further from the
                        // centre vertically. In the example, 50/200=0.25 is less than 80/100=0.8,
                        // and because dy is positive the drop comes first (top) with old below it.
                        if (dy < 0)
                            layout.root(layout.vertical(old, drop, .5));
                        else
                            layout.root(layout.vertical(drop, old, .5));
                    } else {
                        // dx<0 means the drop lies right of centre, so old stays first and drop
                        // goes second. Otherwise drop goes first and old second.
                        if (dx < 0)
                            layout.root(layout.horizontal(old, drop, .5));
                        else
                            layout.root(layout.horizontal(drop, old, .5));
                    }
                
                // otherwise, just plunk onto the side...
                } else
                    layout.root(layout.horizontal(old, drop, .5));
            
            // ... and, failing that, just plunk onto the right :-/
            } else
                layout.root(layout.horizontal(old, drop, .5));
            
            // create/init resulting layout
            combination.dropTree(layout);
            // The new split station takes the place of old in its screen window.
            return combination;
        }
    }
        
    // A factory for creating an embellished StackDockComponent so the tabs can be on top
    private static class TabsOnTopStackDockComponentFactory implements StackDockComponentFactory {
        /**
         * Takes the station from the parent, casts it to StackDockStation and delegates to the
         * overload below.
         */
        public StackDockComponent create( StackDockComponentParent parent ) {
            return create( (StackDockStation) parent.getStation() );
        }

        public StackDockComponent create( StackDockStation station ) {
            BasicStackDockComponent c = new BasicStackDockComponent( station );
            // Puts the tab strip above the content of the stack.
            c.setTabPlacement(SwingConstants.TOP);
            return c;
        }
    }
    
    // Creates the frames of the screen station, each with a menu bar and a status bar
    private static class SolariumScreenDockWindowFactory implements ScreenDockWindowFactory {
        /**
         * Each new screen window is a frame that sets its own title from its dockable, gets the
         * portal's menu bar and a hidden status bar, and keeps zOrder and the frontend up to date
         * when it closes or is activated.
         */
        public ScreenDockWindow createWindow(ScreenDockStation station) {
            ScreenDockFrame window = new ScreenDockFrame(station, false) {
                @Override
                public Insets getDockableInsets() {
                    // The area given to the dockable is frameHeight larger at the top, the same
                    // extra that displayNewPane and setInitialLayout add to requested heights.
                    Insets in = super.getDockableInsets();
                    in.top += frameHeight;
                    return in;
                }
                
                @Override
                public void setDockable(Dockable dockable) {
                    // A single DefaultDockable lends its title to the frame, an empty frame reads
                    // "Untitled", and any other dockable, such as a split made by combining, gets
                    // "Solarium N" once. Example: the first combine gives "Solarium 1", and a
                    // later setDockable on that frame keeps it.
                    super.setDockable(dockable);
                    
                    if (dockable instanceof DefaultDockable)
                        setTitleText(dockable.getTitleText());
                    
                    else if (dockable == null)
                        setTitleText("Untitled"); 
                    
                    // Keep the window title if it already has an auto-numbered one
                    else if (!getTitleText().startsWith("Solarium ")) 
                            setTitleText("Solarium " + ++windowCounter);
                }
            };
            
            // Add a statusbar to the bottom and pass the world component to it
            JFrame fr = window.getFrame();
            // The bar is bound to the world and its radio indicator is registered as a
            // basestation. It stays hidden until showStatusBar or setup makes it visible.
            StatusBar sb = new StatusBar();
            sb.setVisible(false);
            sb.setWorld(spotWorldPortal.getWorld());
            spotWorldPortal.getWorld().addBasestation(sb.getRadioIndicator());
            
            window.setShowTitle(true);
            window.setTitleText("Untitled");
            fr.setJMenuBar(spotWorldPortal.createMenuBar());
            // Closing only disposes the frame; the listener below does the docking cleanup.
            fr.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);  
            fr.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    // Drops the frame from zOrder and ends the program when this is the last
                    // screen window or fewer. Otherwise it collects every dockable whose component
                    // sits in this frame, from both the screen's direct children and the
                    // frontend's list, and removes each from the frontend and from the screen.
                    zOrder.remove(fr);
                    if (screen.getDockableCount() <= 1) {
                        Solarium.getInstance().exit();
                    }
                    
                    // scrape all the dockables out of the closing pane
                    Vector<Dockable> ds = new Vector<Dockable>();
                    for (int i=0; i<screen.getDockableCount(); i++) {
                        Dockable d = screen.getDockable(i);
                        Component dco = d.getComponent();
                        if (dco != null) {
                            Window w = SwingUtilities.getWindowAncestor(dco);
                            if (w == fr)
                                ds.add(d);
                        }
                    }
                    // The frontend list also finds registered dockables nested inside a split in
                    // this frame, which the screen's direct children do not show.
                    for (Dockable d : front.listDockables()) {
                        Component dco = d.getComponent();
                        if (dco != null) {
                            Window w = SwingUtilities.getWindowAncestor(dco);
                            if (w == fr)
                                ds.add(d);
                        }
                    }
                    
                    // and nuke 'em
                    for (Dockable d : ds) {
                        front.remove(d);
                        screen.removeDockable(d);
                    }
                }
                
                public void windowGainedFocus(WindowEvent e) {
                    zOrder.remove(fr);
                    zOrder.add(0, fr);
                }
                 
                // Moving the activated frame to index 0 of zOrder makes it the first combine
                // target in searchCombineDockable and ranks it first in the relocator's compare.
                public void windowActivated(WindowEvent e) {
                    zOrder.remove(fr);
                    zOrder.add(0, fr);
                }
            });
            
            // Integrate pane and status bar
            Container contentPane = fr.getContentPane();
            // The first child of the content pane is the docking area the frame built.
            // JFrame.setLayout forwards to the content pane, so the area is re-added there under
            // CENTER with the status bar at PAGE_END.
            Component comp = contentPane.getComponent(0);
            fr.setLayout(new BorderLayout(0, 0));
            contentPane.add(comp, BorderLayout.CENTER);
            contentPane.add(sb, BorderLayout.PAGE_END);
            return window;
        }
    }
 
    /**
     * Scans only the direct children of the content pane and returns null when none is a
     * StatusBar.
     */
    private static StatusBar getStatusBar(JFrame f) {
        Container con = f.getContentPane();
        for (int i=0; i<con.getComponentCount(); i++) {
            Component c = con.getComponent(i);
            if (c instanceof StatusBar)
                return (StatusBar)c;
        }
        return null;
    }
    
    /**
     * Changes the frame height by 45 pixels together with the bar's visibility, so the docking
     * area keeps its size. Example: a 600-pixel-tall frame becomes 645 when the bar is shown and
     * 555 when it is hidden. Frames without a bar are left untouched.
     */
    private static void showStatusBar(JFrame f, boolean show) {
        // adjust frame dimensions (check where status bar is)
        Rectangle r = f.getBounds();
        int dh = 45;
        StatusBar b = getStatusBar(f);
        if (b != null) {
            if (show) {
                b.setVisible(true);
            } else {
                dh = -dh;
                b.setVisible(false);
            }
            
            f.setBounds(r.x, r.y, r.width, r.height+dh);
        }
    }
    
    /**
     * Set the SolariumProperties for dynamically instantiated frame arrangement
     * and the displayed views.
     */
    public static void setAllSolariumProperties() {
        // The frontend layout is written into an XML element, serialized as UTF-8, and stored as a
        // string under DOCK_INFO.
        XElement xe = new XElement("Solarium-Settings");
        front.writeXML(xe);
        Solarium sol = Solarium.getInstance();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            XIO.writeUTF(xe, bos);
            sol.setSolariumProperty(DOCK_INFO, bos.toString(StandardCharsets.UTF_8));
            // Both lists are titles joined by " ; " with a trailing separator, for example
            // "Inspector View ; SPOT View ; ". setup splits on " ; ", and String.split drops the
            // trailing empty piece.
            String showStatusBars = "";
            String viewNames = "";
            for (Dockable d : persistentDockables) {
                // Only persistent views that are not hidden go into DISPLAYED_VIEWS, so setup
                // recreates only these, plus the inspector and SPOT views.
                if (!front.isHidden(d))
                    viewNames += d.getTitleText() + " ; ";
                
                // go find its frame
                Component dco = d.getComponent();
                if (dco != null) {
                    Window w = SwingUtilities.getWindowAncestor(dco);
                    if (w != null && w instanceof JFrame) {
                        StatusBar b = getStatusBar((JFrame)w);
                        // The title is recorded when the frame holding the dockable shows its bar,
                        // so every persistent dockable in that frame is listed.
                        if (b != null && b.isVisible())
                                showStatusBars += d.getTitleText() + " ; ";
                    }
                }
            }
            sol.setSolariumProperty(SHOW_STATUS_BARS, showStatusBars);
            sol.setSolariumProperty(DISPLAYED_VIEWS, viewNames);
        
        } catch (IOException ex) {System.out.println("Error writing XML: " + ex);}  
    }
 
    /**
     * Create the view menu for the menu bar. This uses a MenuListener to dynamically
     * update the menu.
     * 
     * @param mb the menu bar to add the menu to
     */
    public static void makeViewMenu(final JMenuBar mb) {
        final JMenu view = new JMenu("View");
        // The menu is emptied and rebuilt each time it opens, so it reflects the current views,
        // deployments and panes.
        view.addMenuListener(new MenuListener() {
            public void menuCanceled(MenuEvent e) {}

            public void menuDeselected(MenuEvent e) {}

            public void menuSelected(MenuEvent e) {
                view.removeAll();
                // Views are sorted by name. An item is checked when a persistent dockable with
                // that title exists and is shown. Choosing a view with no dockable asks the portal
                // to add it; otherwise the view is shown, raised and focused.
                Vector<String> views = spotWorldPortal.getWorld().getAvailableViews();
                Collections.sort(views);
                for (final String viewName : views) {
                    final Dockable d = findView(viewName);
                    JMenuItem miView = new JCheckBoxMenuItem(viewName, (d != null && front.isShown(d)));
                    view.add(miView);
                    // The radio view can only be chosen while a base station is available.
                    if (viewName.equalsIgnoreCase("Radio View"))
                        miView.setEnabled(SPOTWorldCommands.baseStationAvailable());
                    miView.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            if (d == null) 
                                spotWorldPortal.addView(viewName);
                            else {
                                front.show(d);
                                SwingUtilities.getWindowAncestor(d.getComponent()).toFront();
                                dc.setAtLeastFocusedDockable(d);
                            }
                        }
                    });
                }
                
                // add deployment menu
                view.add(new JSeparator());
                // The deployment submenu offers New and Open, then a separator and one item per
                // known deployment. An item is checked when a persistent pane with its title
                // exists, and choosing it passes the deployment to the portal.
                JMenu deployment = new JMenu(LocaleUtil.getString("deployment"));
                    view.add(deployment);

                JMenuItem item = new JMenuItem(LocaleUtil.getString("new"));
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        Deployment.newCommand();
                    }
                });
                deployment.add(item);

                item = new JMenuItem(LocaleUtil.getString("open"));
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {
                        Deployment.openCommand();
                    }
                });
                deployment.add(item);

                if (Deployment.getNumberDeployments() > 0)
                    deployment.add(new JSeparator());
                for (Deployment dep : Deployment.getDeploymentList()) {
                    Dockable dd = DockingFrameUtilities.findView(dep.getTitle());
                    JMenuItem miD = new JCheckBoxMenuItem(dep.getMenuName(), dd != null);
                    deployment.add(miD);
                    final Deployment d = dep;
                    miD.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            spotWorldPortal.addDeployment(d);
                        }

                    });
                }
                view.add(new JSeparator());
                // Checked only when the log pane exists and is shown. The first choice creates it
                // as a persistent pane, 1200x500 plus the frame extras at (10,30); later choices
                // show, raise and focus the existing one.
                JMenuItem miLog = new JCheckBoxMenuItem("Solarium Log", (DockingFrameUtilities.logWindow != null && front.isShown(DockingFrameUtilities.logWindow)));
                view.add(miLog);
                miLog.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        if (DockingFrameUtilities.logWindow == null) {
                            DockingFrameUtilities.logWindow = createPersistentPane(LogWindow.getInstance(), "Solarium Log");
                            DockingFrameUtilities.screen.addDockable(DockingFrameUtilities.logWindow, new Rectangle(10,30,1200+DockingFrameUtilities.frameWidth,500+DockingFrameUtilities.frameHeight));                      
                        } else {
                            front.show(DockingFrameUtilities.logWindow);
                            SwingUtilities.getWindowAncestor(DockingFrameUtilities.logWindow.getComponent()).toFront();
                            dc.setAtLeastFocusedDockable(DockingFrameUtilities.logWindow);
                        }
                    }
                });
                // Dockable list for scratchpads and menu
                // plus deployments
                List<Dockable> ds = front.listDockables();
                // Frontend dockables are sorted by title. Non-persistent ones with a title, such
                // as scratchpads, are listed after a single separator, which is added only before
                // the first of them.
                Collections.sort(ds, new Comparator<Dockable>() {
                    public int compare(Dockable o1, Dockable o2) {
                        return o1.getTitleText().compareTo(o2.getTitleText());
                    }
                });
                boolean addSeparator = true;
                for (Dockable d : ds) {
                    if (!persistentDockables.contains(d) && d.getTitleText() != null) {
                        if (addSeparator) {
                            view.add(new JSeparator());
                            addSeparator = false;
                        }
                        final Dockable dd = d;
                        JMenuItem miD = new JMenuItem(dd.getTitleText());
                        view.add(miD);
                        miD.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // After showing the pane, its window is made visible and raised
                                // when it exists, and a message is printed when it does not.
                                front.show(dd);
                                
                                // show the dockable's frame and bring it to front (if it exists)
                                Component dco = dd.getComponent();
                                if (dco != null) {
                                    Window w = SwingUtilities.getWindowAncestor(dco);
                                    if (w != null) {
                                        w.setVisible(true);
                                        w.toFront();
                                    } else
                                        System.out.println("No Window associated with " + dd.getTitleText());
                                } else
                                    System.out.println("No Component associated with " + dd.getTitleText());
                                dc.setAtLeastFocusedDockable(dd);
                            }
                        });
                    }
                }
            }
        });
        mb.add(view);
    }
    
    /**
     * Create the window menu for the menu bar. This uses a MenuListener to dynamically
     * update the menu.
     * 
     * @param mb the menu bar to add the menu to
     */
    public static void makeWindowsMenu(final JMenuBar mb) {
        final JMenu windowMenu = new JMenu("Windows");
        // Rebuilt on each opening, like the View menu.
        windowMenu.addMenuListener(new MenuListener() {
            public void menuCanceled(MenuEvent e) {}

            public void menuDeselected(MenuEvent e) {}

            public void menuSelected(MenuEvent e) {
                windowMenu.removeAll();
                // A status bar toggle is offered only when this menu sits inside a JFrame. Its
                // label follows the bar's current visibility.
                Component comp = windowMenu.getTopLevelAncestor();
                if (comp instanceof JFrame) {
                    final JFrame f = (JFrame)comp;
                    final StatusBar b = getStatusBar(f);
                    JMenuItem miShow = new JMenuItem((b.isVisible()?"Hide":"Show") + 
                                                     " Status Bar");
                    windowMenu.add(miShow);
                    miShow.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            showStatusBar(f, !b.isVisible());
                        }
                    });
                    windowMenu.add(new JSeparator());
                }
                
                // One entry per distinct frame of the screen station, sorted by title and checked
                // when that frame has focus.
                Vector<JFrame> windowList = new Vector<JFrame>();
                for (int i=0; i<screen.getDockableCount(); i++) {
                    JFrame fd = ((ScreenDockFrame)screen.getWindow(i)).getFrame();
                    if (!windowList.contains(fd))
                        windowList.add(fd);
                }
                Collections.sort(windowList, new Comparator<JFrame>() {
                    public int compare(JFrame o1, JFrame o2) {
                        return o1.getTitle().compareTo(o2.getTitle());
                    }
                    
                });
                for (JFrame ew : windowList) {
                    final JFrame fw = ew;
                    JMenuItem it = new JCheckBoxMenuItem(fw.getTitle(), fw.isFocused());
                    windowMenu.add(it);
                    it.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            fw.setVisible(true);
                            fw.toFront();
                            // After raising the frame, focuses the dockable of the first screen
                            // window whose frame it is.
                            for (int i=0; i<screen.getDockableCount(); i++) {
                                JFrame fd = ((ScreenDockFrame)screen.getWindow(i)).getFrame();
                                if (fd == fw) {
                                    dc.setAtLeastFocusedDockable(screen.getDockable(i));
                                    break;
                                }
                            }
                        }
                    });
                }
            }
        });
        mb.add(windowMenu);
        // Toggling the selection fires menuSelected, which fills the menu once before it is first
        // opened.
        windowMenu.setSelected(true);
        windowMenu.setSelected(false);
    }
    
    /**
     * Initialize the docking frame system. Must be called before any other calls in this class.
     */
    public static void init() {
        // The portal must be set first because the window factory uses it for every frame.
        // setupIfMac runs before any frame exists so frameHeight is settled.
        spotWorldPortal = SpotWorldPortal.getInstance();
        // Test for MacOSX
        setupIfMac();
        
        dc = new DockController(new DefaultDockControllerFactory() {
            @Override
            public DockRelocator createRelocator(DockController controller, ControllerSetupCollection setup) {
                return new DefaultDockRelocator(controller, setup) {
                    
                    // Ranks two candidate stations. An ancestor against its descendant gives -1,
                    // then a station's own comparison is used, then zOrder. Example: a in the
                    // front window (zA=0) and b at zB=2 gives 1, the same value a nested station
                    // gets against its ancestor. A station whose window is missing from zOrder
                    // loses to one that is present, and windows at the same index fall back to
                    // owner order.
                    @Override
                    protected int compare(DockStation a, DockStation b) {
                        if( DockUtilities.isAncestor(a, b ))
                            return -1;
                        if( DockUtilities.isAncestor( b, a ))
                            return 1;
                        
                        if (a.canCompare(b))
                            return a.compare(b);
                        else if (b.canCompare(a))
                            return -b.compare(a);
                        else {
                            Dockable dockA = a.asDockable();
                            Dockable dockB = b.asDockable();
                            if (dockA != null && dockB != null) {
                                Component compA = dockA.getComponent();
                                Component compB = dockB.getComponent();
                                Window windowA = SwingUtilities.getWindowAncestor(compA);
                                Window windowB = SwingUtilities.getWindowAncestor(compB);
                                int zA = zOrder.indexOf(windowA);
                                int zB = zOrder.indexOf(windowB);
                                                
                                // zA is tested first, so when neither window is in zOrder the
                                // result is 1.
                                if (zA < 0)
                                    return 1;
                                else if (zB < 0)
                                    return -1;
                                else if (zA > zB)
                                    return -1;
                                else if (zA < zB)
                                    return 1;
                                else if (isParent(windowA, windowB))
                                    return -1;
                                else if (isParent(windowB, windowA))
                                    return 1;
                            }
                            
                            return 0;
                        }
                    }
                    
                    // Walks the owner chain of child upward and reports whether parent is found on
                    // it.
                    private boolean isParent(Window parent, Window child) {
                        for(Window temp = child.getOwner(); temp != null; temp = temp.getOwner() ){
                            if( temp == parent )
                                return true;
                        }
                        return false;
                    }
                };
            }
        });
        dc.setTheme( new NoStackTheme(new BasicTheme()));
        // Every window the screen station opens is built by SolariumScreenDockWindowFactory.
        dc.getProperties().set( ScreenDockStation.WINDOW_FACTORY, factory );
        dc.setRootWindow(null);
        // Any dockable gaining focus moves its window to the front of zOrder. This listener and
        // the frames' activation handler keep zOrder ordered.
        dc.addDockableFocusListener(new DockableFocusListener() {
            public void dockableFocused(DockableFocusEvent event) {
                Dockable d = event.getNewFocusOwner();
                if (d != null) {
                    Window w = SwingUtilities.getWindowAncestor(d.getComponent());
                    if (w != null) {
                        zOrder.remove(w);
                        zOrder.add(0, w);
                    }
                }
            }
        });
        
        // The provider returns no window and always reports showing, so screen windows get no
        // owner window and the station counts as visible.
        screen = new TakeAllScreenDockStation( new WindowProvider(){
            public Window searchWindow(){
                return null;
            }
            public void addWindowProviderListener( WindowProviderListener listener ){
                // empty
            }
            public void removeWindowProviderListener( WindowProviderListener listener ){
                // empty
            }
            public boolean isShowing(){
                return true;
            }
        });
        screen.setShowing(true);
        // Dropping one pane onto another goes through SplitCombiner and yields a split station.
        screen.getCombiner().setDelegate(new SplitCombiner());
        
        // copy "inactive" title color scheme to "active" so active titles are not highlighted
        ColorManager cm = dc.getColors();
        cm.put(Priority.CLIENT, "title.active.left", cm.get("title.inactive.left"));
        cm.put(Priority.CLIENT, "title.active.right", cm.get("title.inactive.right"));
        cm.put(Priority.CLIENT, "title.active.text", cm.get("title.inactive.text"));
        
        front = new DockFrontend(dc);

        // Replace the default split dock station factory with our own
        front.unregisterFactory(new SplitDockStationFactory());
        front.registerFactory(new MySplitDockStationFactory());
        // "screen" is the root name under which the frontend saves and reloads this station's
        // layout.
        front.addRoot("screen", screen);
        front.setDefaultStation(screen);
        // Dockables get a hide action and are hideable by default. Storing entry layouts is off by
        // default, and createPersistentPane turns it on for persistent views.
        front.setShowHideAction(true);
        front.setDefaultHideable(true);
        front.setDefaultEntryLayout(false);

        // Hiding a pane can end the program or destroy the pane. A deployment pane leaves the
        // persistent list and its deployment is closed. Each non-persistent DefaultDockable,
        // including such a deployment, is removed from the frontend, and its first content
        // component is disposed when it is an IDisposablePanel.
        front.addFrontendListener(new DockFrontendAdapter() {
            @Override
            public void hidden(DockFrontend frontend, Dockable dockable) {
                // Exit when no windows are left
                if (screen.getDockableCount() <= 0)
                    Solarium.getInstance().exit();
                
                // remove deployment frames from the dock frontend
                if (dockable.getTitleText().startsWith("Deployment:")) {
                    persistentDockables.remove(dockable);
                    Deployment.close(dockable.getTitleText());
                }
                // unregister & kill dockable (except for persistent ones: inspector, spot, etc)
                if (!persistentDockables.contains(dockable) && dockable instanceof DefaultDockable) {
                    front.remove( dockable );
                    if (dockable instanceof DefaultDockable) {
                        Component comp = ((DefaultDockable)dockable).getContentPane().getComponent(0);
                        if (comp instanceof IDisposablePanel)
                            ((IDisposablePanel)comp).dispose();
                    }
                }
            }
            
            // Panes restored by readXML are not yet registered with the frontend, so they are
            // added here under a fresh counter key when they appear.
            @Override
            public void shown(DockFrontend frontend, Dockable dockable) {
                // register existing dockables (from previously loaded layout) (scratchpads probably only real candidate)
                if (dockable instanceof DefaultDockable && 
                    !front.listDockables().contains(dockable))
                    front.addDockable("dockable" + dockableCounter++, dockable);
            }
        });
        
        // Decides what the saved final layout skips. Non-persistent dockables are skipped. A
        // station keeps its children only when it lies on the parent chain of a shown persistent
        // dockable, and the screen station always keeps them. Example: a split holding the
        // inspector and a scratchpad keeps its children, while a split holding only scratchpads is
        // skipped.
        front.setIgnoreForFinal(new DockSituationIgnore() {
            public boolean ignoreElement( DockElement element ){
                if( element instanceof DockStation )
                    return ignoreChildren( (DockStation) element );
                else if( element instanceof Dockable )
                    return !persistentDockables.contains( element );
                else
                    return true;
            }

            public boolean ignoreChildren( DockStation station ){
                for (Dockable d : persistentDockables) {
                    if (!front.isHidden(d)) {
                        DockStation s = d.getDockParent();
                        while (s != null) {
                            if (s == station)
                                return false;
                            else if (s instanceof Dockable)
                                s = ((Dockable)s).getDockParent();
                            else
                                s = null;
                        }
                    }
                }
                return station != screen;
            }
        });
    }
    
    /**
     * Returns the window of the screen's front dockable, or null when no dockable is in front.
     */
    public static Component getCurrentWindow() {
        Dockable d = screen.getFrontDockable();
        return (d == null ? null : SwingUtilities.getWindowAncestor(d.getComponent()));
    }
    
    /**
     * Persistent panes are registered under their title so findView, renamePane and saved layouts
     * can find them; the rest get a counter key. The size grows by frameWidth and frameHeight+20,
     * so a 400x300 request becomes a 410x380 window, or 410x350 on a Mac with the screen menu bar.
     */
    public static void displayNewPane(Component comp, String title, int x, int y, int width, int height, boolean persistent) {
            DefaultDockable d = new DefaultDockable(comp, title);
            if (persistent) {
                persistentDockables.add(d);
                front.addDockable( title, d );
            } else {
                front.addDockable( "dockable" + dockableCounter++, d );
            }
            screen.addDockable( d, new Rectangle(x,y,width+frameWidth,height+frameHeight+20));
    }
    
    /**
     * Does nothing when comp is in no registered pane. Hiding goes through the frontend listener,
     * which removes non-persistent panes.
     */
    public static void showPane(Component comp, boolean show) {
        Dockable d = findPane(comp);
        if (d != null) {
            if (show) {
                front.show(d);
                SwingUtilities.getWindowAncestor(d.getComponent()).toFront();
                dc.setAtLeastFocusedDockable(d);   
            } else {
                front.hide(d);
            }
        }
    }
    
    /**
     * Hides first so the frontend's hidden listener runs its cleanup, then unregisters the pane.
     */
    public static void removePane(Component comp) {
        Dockable d = findPane(comp);
        if (d != null) {
            front.hide(d);
            front.remove(d);
        }
    }
    
    public static boolean isPane(Component comp) {
        Dockable d = findPane(comp);
        return (d != null);
    }
    
    /**
     * Finds the first registered DefaultDockable whose content pane contains comp. Other dockable
     * types are not searched.
     */
    private static Dockable findPane(Component comp) {
        for (Dockable d : front.listDockables()) {
            if (d instanceof DefaultDockable) {
                Container c = ((DefaultDockable)d).getContentPane();
                if (c.isAncestorOf(comp))
                    return d;
            }
        }
        return null;
    }
    
    /**
     * Like the persistent branch of displayNewPane, but does not place the pane on the screen and
     * turns on entry layout storage. Callers such as setup add it later or let readXML place it.
     */
    private static Dockable createPersistentPane(Component comp, String title) {
        DefaultDockable d = new DefaultDockable(comp, title);
        persistentDockables.add(d);
        front.addDockable(title, d);
        front.setEntryLayout(d, true);
        return d;
    }
    
      
    /**
     * Returns false when comp is in no pane. The frame title changes only when it equalled the old
     * pane title, so a "Solarium N" frame holding a split keeps its name. The pane is removed and
     * added again because its frontend key is its title.
     */
    public static boolean renamePane(Component comp, String newTitle) {
        boolean result = false;
        DefaultDockable d = (DefaultDockable)findPane(comp);
        if (d != null) {
            String oldName = d.getTitleText();
            Window w = SwingUtilities.getWindowAncestor(d.getComponent());
            JFrame f = null;
            if (w != null && w instanceof JFrame) {
                f = (JFrame)w;
                if (!f.getTitle().equals(oldName))
                    f = null;
            }
            d.setTitleText(newTitle);
            front.remove(d);
            front.addDockable(newTitle, d);
            if (f != null)
                f.setTitle(newTitle);
            result = true;
        }
        return result;
    }

    /**
     * Exact title match among persistent dockables only; scratchpads are not found.
     */
    public static Dockable findView(String viewName) {
        for (Dockable d : persistentDockables)
            if (d.getTitleText().equals(viewName))
                return d;
        return null;
    }
    
    /**
     * Returns true when the view exists. Showing also raises its window and focuses it.
     */
    public static boolean showView(String viewName, boolean show) {
        Dockable d = findView(viewName);
        if (d != null) {
            if (show) {
                front.show(d);
                SwingUtilities.getWindowAncestor(d.getComponent()).toFront();
                dc.setAtLeastFocusedDockable(d);
            } else {
                front.hide(d);
            }
            return true;
        }
        return false;
    }
    
    /**
     * Persistent views are placed at (10,30): the log at 1200x500 and each other view except the
     * inspector and SPOT view at 600x600, each plus the frame extras. The inspector and SPOT view
     * are collected for the split below.
     */
    private static void setInitialLayout() {
        // add persistent windows: split inspector/sensorgrid and logging
        Dockable treeView = null, gridView = null, logView = null;
        for (Dockable d : persistentDockables) {
            if (d.getTitleText().equals("Inspector View"))
                treeView = d;
            else if (d.getTitleText().equals("SPOT View"))
                gridView = d;
            else if (d.getTitleText().equals("Solarium Log")) {
                    screen.addDockable(d, new Rectangle(10, 30, 1200+frameWidth, 500+frameHeight));                      
                    logView = d;
            } else
                screen.addDockable(d, new Rectangle(10, 30, 600+frameWidth, 600+frameHeight));
        }
            
        // new splitpane for initial combo of inspector on left and spot grid on right
        MySplitDockStation combination = new MySplitDockStation();
        // The split gives the inspector the left quarter (divider 0.25) and the SPOT view the
        // rest, in an 800x600 window plus the frame extras.
        combination.setController(dc);
        SplitDockTree layout = new SplitDockTree();

        // create/init resulting layout
        layout.root(layout.horizontal(treeView, gridView, .25));
        combination.dropTree(layout);
        screen.addDockable(combination, new Rectangle(10, 30, 800+frameWidth, 600+frameHeight));
        // The log is hidden only now: hiding the only window would end the program.
        if (logView != null)
            front.hide(logView);

        // Show the status bar on every window
        for (int i=0; i<screen.getDockableCount(); i++) {
            // The status bar is turned on for every window of the screen, and each frame grows by
            // 45 pixels.
            JFrame fd = ((ScreenDockFrame)screen.getWindow(i)).getFrame();
            showStatusBar(fd, true);
        }

    }

    /**
     * Recreate the persistent views from the SolariumProperties and restore the
     * saved frame and pane arrangement, or the initial layout if there is none.
     */
    public static void setup() {
        // initp stays true unless a saved layout is applied, and it then decides whether
        // setInitialLayout runs. tv and gv record whether the inspector and SPOT views were made
        // from the saved list.
        boolean initp = true;
        boolean tv = false, gv = false;
        
        Solarium sol = Solarium.getInstance();
        // recreate the dockables and gui components
        SpotWorld world = spotWorldPortal.getWorld();
        // With no saved value, the default list "Inspector View ; SPOT View ; Solarium Log"
        // recreates those three.
        String persistentPanes = sol.getSolariumProperty(DISPLAYED_VIEWS, "Inspector View ; SPOT View ; Solarium Log");
        if (persistentPanes != null) {
        String[] names = persistentPanes.split(" ; ");
        for (String viewName : names) {
            if (viewName != null) {
                // Names the world knows become persistent panes, names starting with "Deployment:"
                // load and add that deployment, and "Solarium Log" creates the log pane. Other
                // names are skipped.
                if (world.isValidView(viewName)) {
                    Component view = spotWorldPortal.getWorld().getView(viewName);
                    if (view != null) {
                        createPersistentPane(view, viewName);
                        if (viewName.equals("Inspector View")) tv = true;
                        else if (viewName.equals("SPOT View")) gv = true;
                    }
                } else
                    if (viewName.startsWith("Deployment:")) {  // try deployment names
                        // substring(12) strips "Deployment:" and the space after it, so
                        // "Deployment: Lab" looks up "Lab".
                        Deployment d = Deployment.lookupDeployment(viewName.substring(12));
                        if (d != null) {
                            try {
                                d.load();
                                spotWorldPortal.addDeployment(d);
                            } catch(Exception ex){
                                System.out.println("Failed to load " +viewName + " - " + ex);
                            }
                        }
                    } else if (viewName.equals("Solarium Log"))
                        logWindow = createPersistentPane(LogWindow.getInstance(), viewName);
            }
        }
        }
        // Checked before the fallbacks below, so the saved layout is applied only when the saved
        // list produced at least one persistent dockable.
        boolean viewsCreated = !persistentDockables.isEmpty();
        // The inspector and SPOT views are created even when the saved list left them out.
        if (!tv) createPersistentPane(spotWorldPortal.getWorld().getView("Inspector View"), "Inspector View");
        if (!gv) createPersistentPane(spotWorldPortal.getWorld().getView("SPOT View"), "SPOT View");
        
        try {
        String dockInfo = sol.getSolariumProperty(DOCK_INFO);
        if (dockInfo != null && viewsCreated) {
            // readXML is queued on the event thread, so it runs after setup returns, once all
            // persistent panes are registered.
            final XElement xe = XIO.readUTF(new ByteArrayInputStream(dockInfo.getBytes(StandardCharsets.UTF_8)));
            EventQueue.invokeLater(new Runnable(){
                public void run(){
                    front.readXML(xe);
                }
            });
            initp = false;
        }
        final String showStatusBars = sol.getSolariumProperty(SHOW_STATUS_BARS);
            if (showStatusBars != null) {
                // Queued after the layout read, and invokeLater runs tasks in order, so the frames
                // from the restored layout exist when their bars are shown.
                EventQueue.invokeLater(new Runnable() {
                    public void run() {
                        String[] titles = showStatusBars.split(" ; ");
                        for (Dockable d : persistentDockables) {
                            for (String title : titles)
                                if (d.getTitleText().equals(title)) {
                                    // go find its frame
                                    Component dco = d.getComponent();
                                    if (dco != null) {
                                        Window w = SwingUtilities.getWindowAncestor(dco);
                                        if (w != null && w instanceof JFrame) {
                                            StatusBar b = getStatusBar((JFrame) w);
                                            if (b != null)
                                                b.setVisible(true);
                                        }
                                    }
                                }
                        }
                    }
                });
            }
        } catch (IOException ex) {
            System.out.println("Error Reading XML: " + ex);
            ex.printStackTrace();
        }
        
        // Without a usable saved layout, the fixed initial arrangement is built instead.
        if (initp)
            setInitialLayout();
    }
  
    // On Mac OS X with the screen menu bar, frames need less extra height
    private static void setupIfMac() {
        // frameHeight drops by 30 only when the OS name starts with "Mac OS X" and the screen menu
        // bar property is "true", ignoring case.
        String name = System.getProperty("os.name");
        String smb = System.getProperty("apple.laf.useScreenMenuBar");
        if (name != null && name.startsWith("Mac OS X") &&
            (smb != null && smb.equalsIgnoreCase("true")))
                frameHeight -= 30;
    }
}
