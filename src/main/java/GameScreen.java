/*
 * Runs the whole game on one full-screen canvas. A numbered state field picks what paint draws and
 * how keyPressed reacts, moving through loading, intro, menus, level select, the board puzzle,
 * scoring and score submission. Each animation advances one step per paint by counting
 * phaseCounter down, and the constructor schedules a timer task every 70 ms. On the 5×5 board,
 * FIRE flips the selected monk and its four neighbours between sitting and standing, and a level
 * is cleared once every monk stands. setState frees every image and the sound player, each paint
 * branch reloads its image group through the loaded flags, and plain assignments to state keep
 * images loaded.
 */
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Drawing coordinates assume a 176×208 screen throughout. The anchors 20, 17, 33, 36, 24, 40 and 3
 * are the MIDP Graphics combinations TOP|LEFT, TOP|HCENTER, BOTTOM|HCENTER, BOTTOM|LEFT,
 * TOP|RIGHT, BOTTOM|RIGHT and HCENTER|VCENTER.
 */
public final class GameScreen extends Canvas
{
    /**
     * Index into countries, one group per letter a to z (0..25), on the country screen. LEFT and
     * RIGHT wrap it and reset countryItemIndex to 0.
     */
    private int countryIndex;
    /**
     * Row within countries[countryIndex], kept below that group's length by the UP and DOWN
     * wrapping in keyPressed.
     */
    private int countryItemIndex;
    private ScoreSubmitForm submitScreen;
    private GlobalScoresForm scorecardScreen;
    /**
     * 5×5 grid indexed [x][y], as loadLevel fills it. A null cell is empty; a non-null cell is a
     * monk whose standing and flipping flags drive drawing and the win check.
     */
    private ToggleFlags board[][];
    /**
     * Marker that the arrows move and FIRE acts on; loadLevel puts it on the first monk read from
     * the map file.
     */
    private FlagMarker selectedMonk;
    /**
     * Sum of levelScore over cleared levels. It is reset to 0 whenever the tutorial (state 7)
     * paints, and it is drawn as four digits on the game over and game break screens.
     */
    public static int totalScore;
    /**
     * Starts at 100 for each level and drops by one per FIRE; drawLevelClear adds what is left to
     * totalScore. Reaching 0 ends the game in state 8. Example: after three flips it is 97, which
     * drawHud draws as 0, 9, 7.
     */
    public int levelScore;	
    /**
     * Flips made in the current level. drawHud shows only its last two digits, so 123 is drawn as
     * 2, 3.
     */
    private int movesMade;
    private ShaoLinMonks_M2 midlet;
    private boolean soundOn;
    /**
     * Highlighted main menu row: DOWN wraps it with modulo, and UP wraps it by hand from 0 to the
     * last row.
     */
    private int startMenuIndex;
    private int pauseMenuIndex;
    /**
     * Level being chosen or played, 1..15. It names the map resource /maps/mapN and is drawn as
     * two digits.
     */
    private int levelNumber;
    private final String pauseMenuItems[] = {
        "Save Game And Exit", "Continue", "New Game", "Exit Game"
    };
    /**
     * Not final, because activateMainItem rewrites the third entry on every sound toggle. That
     * entry names the action FIRE would take next.
     */
    private String mainMenuItems[] = {
        "Start Game", "Instructions", "Sound OFF", "Top Score", "Global Scorecard", "About Lotusware", "Exit"
    };
    private Image blackMenuImage;
    private Image whiteMenuImage;
    private Image blackHelpImage;
    private Image levelDigitImages[];
    private Image scoreDigitImages[];
    private Image loadingImage;
    private Image introImage;
    private Image lockImage;
    private Image arrowRightImage;
    private Image arrowLeftImage;
    private Image buttonImage;
    private Image continueImage;
    private Image saveScoreImage;
    private Image backgroundImage;
    private Image menuBackgroundImage;
    private Image levelUpBackgroundImage;
    private Image gameBreakImage;
    private Image gameOverImage;
    private Image runningImages[];
    private Image monkImages[];
    private Image fullImage;    
    private Image borderImage;    
    private Image treeImage;
    private Image scoreLabelImage;
    private Image movesImage;
    private Image joystickImage;
    private Image levelLabelImage;
    private Image currentMonkImage;
    /**
     * Frames left in the current animation. Each animated paint branch decrements it once per
     * frame and changes state at 0, and keyPressed or the previous phase reloads it before an
     * animation starts.
     */
    private int phaseCounter;
    /**
     * Current screen or game phase; paint and keyPressed both switch on it. Code changes it
     * through setState when the next screen should free all images and the player, and assigns it
     * directly to keep them.
     */
    private int state;
    /**
     * The state that '*' paused, so that Continue can finish a flip that the pause cut short.
     */
    private int pausedState;
    private Timer timer;
    /**
     * Each of the three flags is set by its load method and cleared by setState. A paint branch
     * reloads its images only while its flag is false, that is, after a setState.
     */
    private boolean menuImagesLoaded;
    private boolean gameImagesLoaded;
    private boolean levelImagesLoaded;
    /**
     * Toggled by '#' during play. While it is true, paint draws only the banner and returns before
     * any counter moves, so the game is frozen.
     */
    private boolean paused;
    /**
     * Translation used for board drawing. drawMoveCamera eases it toward the camera offset, and
     * the other play phases copy it from the camera so the next phase starts from the same view.
     */
    private int offsetX;
    private int offsetY;
    private ScrollViewport camera;
    /**
     * Countdown for the figure that runs across the HUD. drawHud restarts it at 150 when it
     * reaches 0 and draws the figure only while it is below 60.
     */
    private int blinkCounter;
    private TextPanel textPanel;
    /**
     * Highest level that may be started. It is read from the record store when the tutorial is
     * left, and it becomes 16 once level 15 is cleared.
     */
    private int unlockedLevel;
    /**
     * Holds either the intro music or the FIRE tick sound, never both; setState closes whichever
     * is open.
     */
    private Player player;
    /**
     * One letter per countries group, drawn as the scrolling letter row of the country screen.
     */
    private String alphabet[] = {
        "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", 
        "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"
    };
    /**
     * 26 groups in letter order. Each group ends in "other", so every letter has at least one
     * entry to select.
     */
    private String[][] countries = {
        {"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"}, 
        {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"}, 
        {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"}, 
        {"Denmark", "other"}, 
        {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"}, 
        {"Finland", "France", "other"}, 
        {"Germany", "Ghana", "Greece", "other"}, 
        {"Hong Kong", "Hungary", "other"}, 
        {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"}, 
        {"Jamaica", "Japan", "Jordan", "other"}, 
        {"Kazakhstan", "Kenya", "Kuwait", "other"}, 
        {"Latvia", "Lebanon", "Libya", "Lithuania", "other"}, 
        {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"}, 
        {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"}, 
        {"Oman", "other"}, 
        {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"}, 
        {"Qatar", "other"}, 
        {"Romania", "Russia", "other"}, 
        {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"}, 
        {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"}, 
        {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"}, 
        {"Venezuela", "Vietnam", "other"}, 
        {"other"}, 
        {"other"}, 
        {"Yemen", "other"}, 
        {"Zambia", "Zimbabwe", "other"}
    };
    /**
     * Sub-step of the camera move in drawMonkStart. It reaches 2 after two clampOffset calls have
     * returned true, and is then reset to 0 for the next use.
     */
    private int introStep;
    
    /**
     * Starts in state 14 with phaseCounter 20 for the loading bar. Only the loading and intro
     * images load here; every other image loads when its state first paints.
     */
    public GameScreen(ShaoLinMonks_M2 midlet)
    {
        countryIndex = 0;
        countryItemIndex = 0;
        this.midlet = midlet;
        timer = new Timer();
        setFullScreenMode(true);
        // The first run comes after 70 ms, then one every 70 ms for the life of the canvas.
        timer.schedule(new RefreshTask(this), 70L, 70L);
        phaseCounter = 20;
        submitScreen = new ScoreSubmitForm(this.midlet);
        scorecardScreen = new GlobalScoresForm(this.midlet);
        textPanel = new TextPanel(176, 208);
        soundOn = true;
        try
        {
            loadingImage = Image.createImage("/graphics/loading.gif");
            introImage = Image.createImage("/graphics/intro.png");
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        state = 14;
        levelNumber = 1;
        camera = new ScrollViewport(176, 208);
        // This content size is used only until loadGameImages replaces it with the background
        // image's size.
        camera.setContentSize(226, 176);
    }

    /**
     * Keys that map to the MIDP game actions UP, LEFT, RIGHT, DOWN and FIRE go through
     * the first switch and always return there. Only other keys reach the '#' and '*'
     * handling below.
     */
    public final void keyPressed(int keyCode)
    {
        int gameAction = getGameAction(keyCode);
        // The bitwise | on booleans evaluates every comparison, but the result is the same as with
        // ||.
        if(
        gameAction == DOWN | gameAction == UP | gameAction == LEFT
        | gameAction == RIGHT | gameAction == FIRE)
        {
            switch(state)
            {
            default:
                break;

            // States 11, 2 and 12 are read-only screens entered from the main menu by plain
            // assignment. FIRE returns to the menu without freeing the menu images.
            case 11:
                if(gameAction != FIRE)
                    break;
                state = 0;
                return;

            case 2:
                if(gameAction != FIRE)
                    break;
                state = 0;
                return;

            case 12:
                if(gameAction != FIRE)
                    break;
                state = 0;
                return;

            // Leaving the intro stops the music and drops the intro image. The menu loads its own
            // images when state 0 first paints.
            case 13:
                if(gameAction != FIRE)
                    break;
                player.close();
                player = null;
                state = 0;
                introImage = null;
                return;

            // UP and DOWN clamp levelNumber to 1..15. FIRE starts only a level not above
            // unlockedLevel, and setState frees the menu images before state 25 loads the level
            // images.
            case 21:
                if(gameAction == UP && levelNumber > 1)
                    levelNumber--;
                if(gameAction == DOWN && levelNumber < 15)
                    levelNumber++;
                if(gameAction == FIRE && levelNumber <= unlockedLevel)
                {
                    setState(25);
                    return;
                }
                break;

            // Sets up a fresh level: score 100, no moves, and 10 frames for the opening wipe of
            // state 22.
            case 25:
                if(gameAction == FIRE)
                {
                    levelScore = 100;
                    movesMade = 0;
                    phaseCounter = 10;
                    setState(22);
                    return;
                }
                break;

            case 24:
                // The arrows slide the marker and FIRE flips. Each starts a short animation by
                // setting phaseCounter and then state: 19 for the slide, 3 for the flip.
                switch(gameAction)
                {
                case FIRE:
                    // Six frames for the flip animation in drawBoardPlay.
                    phaseCounter = 6;
                    // The tick sound plays only when the player is
                    // ready, and drawBoardPlay prefetches it again after every move.
                    if(soundOn && player != null && player.getState() == Player.PREFETCHED)
                        try
                        {
                        	player.start();
                        }
                        catch(MediaException mediaexception1)
                        {
                            mediaexception1.printStackTrace();
                        }
                    // Each flip costs one point. The press that takes the score to 0 ends the game
                    // in state 8 before the toggle is applied or the move is counted.
                    levelScore--;
                    if(levelScore == 0)
                    {
                        setState(8);
                        return;
                    }
                    movesMade++;
                    // The toggle happens before the animation starts, so drawBoardPlay's first
                    // frames show the old pose by drawing the opposite of the new one.
                    updateNeighbors();
                    state = 3;
                    return;

                // Scans up to four cells in this direction for the nearest monk and jumps the
                // marker to it. Example: marker at (2,3), (2,2) empty and (2,1) a monk; j goes 1,
                // then 2, and the marker moves by (0,-2). If the scan leaves the grid first, the
                // exception sets the distance to 0 and the marker stays put.
                case UP:
                    int j = 1;
                    try
                    {
                        do
                        {
                            if(j >= 5 || board[selectedMonk.getGridPosition()[0]][selectedMonk.getGridPosition()[1] - j] != null)
                                break;
                            j++;
                        } while(true);
                    }
                    catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception)
                    {
                        arrayindexoutofboundsexception.printStackTrace();
                        j = 0;
                    }
                    if(j != 0)
                    {
                        // Four frames for drawMonkMove's slide. The marker's grid position has
                        // already changed by the time the slide is drawn.
                        phaseCounter = 4;
                        state = 19;
                        selectedMonk.move(0, -j);
                    }
                    break;

                // The same scan along x toward smaller indices; a scan that leaves the grid again
                // cancels the move.
                case LEFT:
                    int k = 1;
                    try
                    {
                        do
                        {
                            if(k >= 5 || board[selectedMonk.getGridPosition()[0] - k][selectedMonk.getGridPosition()[1]] != null)
                                break;
                            k++;
                        } while(true);
                    }
                    catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception1)
                    {
                        arrayindexoutofboundsexception1.printStackTrace();
                        k = 0;
                    }
                    if(k != 0)
                    {
                        phaseCounter = 4;
                        state = 19;
                        selectedMonk.move(-k, 0);
                    }
                    break;

                // The same scan along x toward larger indices.
                case RIGHT:
                    int l = 1;
                    try
                    {
                        do
                        {
                            if(l >= 5 || board[selectedMonk.getGridPosition()[0] + l][selectedMonk.getGridPosition()[1]] != null)
                                break;
                            l++;
                        } while(true);
                    }
                    catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception2)
                    {
                        arrayindexoutofboundsexception2.printStackTrace();
                        l = 0;
                    }
                    if(l != 0)
                    {
                        phaseCounter = 4;
                        state = 19;
                        selectedMonk.move(l, 0);
                    }
                    break;

                // The same scan along y toward larger indices.
                case DOWN:
                    int i1 = 1;
                    try
                    {
                        do
                        {
                            if(i1 >= 5 || board[selectedMonk.getGridPosition()[0]][selectedMonk.getGridPosition()[1] + i1] != null)
                                break;
                            i1++;
                        } while(true);
                    }
                    catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception3)
                    {
                        arrayindexoutofboundsexception3.printStackTrace();
                        i1 = 0;
                    }
                    if(i1 != 0)
                    {
                        phaseCounter = 4;
                        state = 19;
                        selectedMonk.move(0, i1);
                    }
                    break;
                }
                break;

            case 26:
				// Country picker: UP and DOWN wrap within the current letter group, and LEFT and
				// RIGHT wrap over all 26 groups. Example: LEFT on group 0 gives 0 + 25, the last
				// group.
				switch(gameAction) {
				case UP:
					countryItemIndex = countryItemIndex > 0 ? countryItemIndex - 1 : countryItemIndex + (countries[countryIndex].length - 1);
					break;

                case DOWN:
					countryItemIndex = countryItemIndex >= countries[countryIndex].length - 1 ? 0 : countryItemIndex + 1;
					break;

				case LEFT:
					countryIndex = countryIndex > 0 ? countryIndex - 1 : countryIndex + 25;
					countryItemIndex = 0;
					break;

                case RIGHT:
					countryIndex = countryIndex >= 25 ? 0 : countryIndex + 1;
					countryItemIndex = 0;
					break;

                case FIRE:
                    // Stores the choice on the midlet and shows the submit form, whose score was
                    // set when '*' was pressed in state 23.
                    midlet.country = countries[countryIndex][countryItemIndex];
                    Display.getDisplay(midlet).setCurrent(submitScreen);
                    break;

                }
                break;

            case 5:
                if(gameAction != FIRE)
                    break;
                setState(23);
                return;

            // FIRE skips the fall and run animations only once every level is cleared
            // (unlockedLevel 16). Setting phaseCounter to 1 makes the running animation end on its
            // next frame or two.
            case 17:
            case 18:
                if(gameAction == FIRE && unlockedLevel == 16)
                    phaseCounter = 1;
                break;

            case 7:
                if(gameAction != FIRE)
                    break;
                try
                {
                    // The stored level is read again each time the tutorial is left. If the store
                    // throws, unlockedLevel keeps its previous value.
                    unlockedLevel = (new RecordIntStore("_ShaoLinMonk", 2)).readValue();
                }
                catch(RecordStoreNotOpenException recordstorenotopenexception)
                {
                    recordstorenotopenexception.printStackTrace();
                }
                catch(InvalidRecordIDException invalidrecordidexception)
                {
                    invalidrecordidexception.printStackTrace();
                }
                catch(RecordStoreException recordstoreexception)
                {
                    recordstoreexception.printStackTrace();
                }
                // Plain assignment keeps the menu images the tutorial loaded. drawLevelSelect
                // needs them, and state 21 never loads them itself.
                state = 21;
                return;

            case 8:
                if(gameAction != FIRE)
                    break;
                setState(23);
                return;

            case 0:
                if(gameAction == DOWN)
                {
                    startMenuIndex++;
                    startMenuIndex %= mainMenuItems.length;
                    return;
                }
                if(gameAction == UP)
                {
                    if(startMenuIndex > 0)
                    {
                        startMenuIndex--;
                        return;
                    }
                    startMenuIndex = mainMenuItems.length - 1;
                    return;
                }
                if(gameAction == FIRE)
                {
                    activateMainItem();
                    return;
                }
                break;

            case 1:
                if(gameAction == DOWN)
                {
                    pauseMenuIndex++;
                    pauseMenuIndex %= pauseMenuItems.length;
                    return;
                }
                if(gameAction == UP)
                {
                    if(pauseMenuIndex > 0)
                    {
                        pauseMenuIndex--;
                        return;
                    }
                    pauseMenuIndex = pauseMenuItems.length - 1;
                    return;
                }
                if(gameAction == FIRE)
                {
                    activatePauseItem();
                    return;
                }
                break;
            }
            return;
        }
        
        
        // '#' and '*' match the "(#)" and "(*)" soft-key labels.
        switch(state)
        {
        // During play, '#' pauses in place, and '*' records the current phase and opens the pause
        // menu (state 1).
        case 3:
        case 17:
        case 19:
        case 24:
            if(keyCode == KEY_POUND)
                paused = !paused;
            if(keyCode == KEY_STAR)
            {
                pausedState = state;
                setState(1);
            }
            return;

        // '#' goes straight to the submit form; '*' sends the score to the form and goes through
        // the country screen first. The first argument to setScore is true only on the country
        // route.
        case 23:
            if(keyCode == KEY_POUND)
            {
                submitScreen.setScore(false, totalScore);
                Display.getDisplay(midlet).setCurrent(submitScreen);
            }
            if(keyCode == KEY_STAR)
            {
                submitScreen.setScore(true, totalScore);
                state = 26;
            }
            return;

        case 9:
            if(keyCode == KEY_POUND)
                state = 0;
            if(keyCode == KEY_STAR)
            {
                Display.getDisplay(midlet).setCurrent(scorecardScreen);
                // The fetch is queued behind the form's showing, so the form is already on screen
                // while scores are retrieved, and a failure's alert comes after it. It then runs on
                // a thread of its own, so the wait for the server holds up neither screen nor keys.
                Display.getDisplay(midlet).callSerially(new Runnable() {
                    public void run() {
                        new Thread(new Runnable() {
                            public void run() {
                                scorecardScreen.fetchScores();
                            }
                        }).start();
                    }
                });
            }
            return;

        // '#' moves on to the next level, or to game over after level 15. '*' goes to the score
        // submission prompt.
        case 10:
            if(keyCode == KEY_POUND)
            {
                if(levelNumber < 15)
                {
                    levelNumber++;
                    state = 25;
                    return;
                }
                setState(5);
            }
            if(keyCode == KEY_STAR)
                setState(23);
            return;
        }
    }

    public final void paint(Graphics g)
    {
        // Every frame starts with the whole 176×208 screen as its clip; the wipes of states 22 and
        // 6 then narrow it.
        g.setClip(0, 0, 176, 208);
        // Returning before the switch means no phase counter moves while the game is paused.
        if(paused)
        {
            g.setColor(0, 0, 0);
            g.fillRect(5, 84, 166, 20);
            g.setColor(0xffffff);
            g.drawString("- PAUSE -", 88, 86, 17);
            return;
        }
        switch(state)
        {
        default:
            break;

        case 19:
            drawMonkMove(g);
            return;

        // Each game phase reloads the game images on its first frame after a setState. Phases
        // entered by plain assignment find them already loaded.
        case 22:
            if(!gameImagesLoaded)
                loadGameImages();
            drawTransition(g);
            return;

        case 17:
            if(!gameImagesLoaded)
                loadGameImages();
            drawBackground(g);
            drawMonkFall(g);
            return;

        case 18:
            if(!gameImagesLoaded)
                loadGameImages();
            drawBackground(g);
            drawRunningMonks(g);
            return;

        case 6:
            if(!menuImagesLoaded)
                loadMenuImages();
            drawLevelClear(g);
            return;

        case 10:
            drawLevelScore(g);
            return;

        case 8:
            // The game break and game over screens load their own images, because setState left
            // them null. The four digits come from totalScore; for example, 1234 draws 1, 2, 3, 4.
            if(gameBreakImage == null)
                try
                {
                    gameBreakImage = Image.createImage("/graphics/gbreak.png");
                    scoreLabelImage = Image.createImage("/graphics/score.png");
                    scoreDigitImages = new Image[10];
                    for(int i1 = 0; i1 < 10; i1++)
                        scoreDigitImages[i1] = Image.createImage("/graphics/score_numbers/n_0" + i1 + ".png");
                }
                catch(IOException ioexception)
                {
                    ioexception.printStackTrace();
                }
            // Drawn every frame from the images loaded above, so the screen stays up until FIRE
            // moves on to state 23.
            g.drawImage(gameBreakImage, 0, 0, 20);
            g.drawImage(scoreLabelImage, 63, 124, 17);
            g.drawImage(scoreDigitImages[totalScore / 1000], 93, 124, 17);
            g.drawImage(scoreDigitImages[(totalScore % 1000) / 100], 106, 124, 17);
            g.drawImage(scoreDigitImages[(totalScore % 100) / 10], 119, 124, 17);
            g.drawImage(scoreDigitImages[totalScore % 10], 132, 124, 17);
            break;

        case 5:
            if(gameOverImage == null)
                try
                {
                    levelUpBackgroundImage = Image.createImage("/graphics/level_up_bg.png");
                    gameOverImage = Image.createImage("/graphics/gameover.png");
                    scoreLabelImage = Image.createImage("/graphics/score.png");
                    scoreDigitImages = new Image[10];
                    for(int j1 = 0; j1 < 10; j1++)
                        scoreDigitImages[j1] = Image.createImage("/graphics/score_numbers/n_0" + j1 + ".png");
                }
                catch(IOException ioexception1)
                {
                    ioexception1.printStackTrace();
                }
            g.drawImage(levelUpBackgroundImage, 0, 0, 20);
            g.drawImage(gameOverImage, 88, 10, 17);
            g.drawImage(scoreLabelImage, 63, 124, 17);
            g.drawImage(scoreDigitImages[totalScore / 1000], 93, 124, 17);
            g.drawImage(scoreDigitImages[(totalScore % 1000) / 100], 106, 124, 17);
            g.drawImage(scoreDigitImages[(totalScore % 100) / 10], 119, 124, 17);
            g.drawImage(scoreDigitImages[totalScore % 10], 132, 124, 17);
            break;

        case 7:
            // Reaching the tutorial starts a new game's total from 0.
            if(totalScore != 0)
                totalScore = 0;
            if(!menuImagesLoaded)
                loadMenuImages();
            drawBackdrop(g);
            drawTutorial(g);
            break;

        case 14:
            // Loading counts down here, before drawLoading draws the bar for the new value.
            phaseCounter--;
            drawLoading(g);
            break;

        case 21:
            drawBackdrop(g);
            drawLevelSelect(g);
            break;

        case 25:
            if(!levelImagesLoaded)
                loadLevelImages();
            drawLevelNumber(g);
            break;

        case 15:
            if(!gameImagesLoaded)
                loadGameImages();
            drawMonkStart(g);
            break;

        case 4:
            if(!gameImagesLoaded)
                loadGameImages();
            drawMoveCamera(g);
            break;

        case 24:
            if(!gameImagesLoaded)
                loadGameImages();
            drawMonkRest(g);
            break;

        case 3:
            if(!gameImagesLoaded)
                loadGameImages();
            drawBoardPlay(g);
            break;

        case 23:
            if(!menuImagesLoaded)
                loadMenuImages();
            drawBackdrop(g);
            drawSubmitPrompt(g);
            break;

        case 11:
            drawBackdrop(g);
            drawTopScores(g);
            break;

        case 12:
            if(!menuImagesLoaded)
                loadMenuImages();
            drawBackdrop(g);
            drawInstructions(g);
            break;

        case 9:
            drawGlobalScorecard(g);
            break;

        case 26:
			if(!menuImagesLoaded) loadMenuImages();
			g.setColor(0xe86c64);
            g.fillRect(0, 0, 176, 208);
			drawCountrySelect(g);
			break;	
			
        case 13:
            if(soundOn)
            {
                // Intro music is loaded once and started only when the player has reached
                // PREFETCHED.
                if(player == null)
                    loadMusic("/sound/intro.mid");
                if(player.getState() == Player.PREFETCHED)
                    try
                    {
                        player.start();
                    }
                    catch(MediaException mediaexception)
                    {
                        mediaexception.printStackTrace();
                    }
            }
            drawIntroScreen(g);
            break;

        // States 0 and 1 share drawMainMenu, which chooses the main or pause list from the state
        // passed in.
        case 0:
            drawMainMenu(g, state);
            break;

        case 1:
            drawMainMenu(g, state);
            break;

        case 2:
            drawBackdrop(g);
            drawIntroText(g);
            break;
        }
    }

    /**
     * Explains the online scorecard and shows the soft keys that keyPressed handles for state 9.
     * Uses the menu images already loaded by the menu that led here.
     */
    private void drawGlobalScorecard(Graphics g)
    {
        drawBackdrop(g);
        textPanel.setContent("Global Scorecard", "Retrieval of Global Scorecard will depend on carrier networks and handset compatibility", 25);
        g.setColor(0xff00);
        textPanel.drawContent(g, 90, 10, 10, blackMenuImage, blackHelpImage);
        TextPanel.drawSoftKey(g, "Continue(*)", 40, 180, blackHelpImage);
        TextPanel.drawSoftKey(g, "Back(#)", 155, 180, blackHelpImage);
    }

    /**
     * Prompt for state 23, with the '*' and '#' labels matching the branches in keyPressed.
     */
    private void drawSubmitPrompt(Graphics g)
    {
        textPanel.setContent("", "Submit your score to compete with gamers all round the globe. (This feature will depend on carrier networks and handset compatibility.)", 25);
        textPanel.drawContent(g, 80, 10, 8, blackHelpImage, blackHelpImage);
        TextPanel.drawSoftKey(g, "Yes(*)", 30, 180, blackHelpImage);
        TextPanel.drawSoftKey(g, "No(#)", 155, 180, blackHelpImage);
    }

    /**
     * Relies on the menu images loaded while state 6 painted, because state 10 is entered by
     * assignment and never loads them.
     */
    private void drawLevelScore(Graphics g)
    {
        drawBackdrop(g);
        TextPanel.drawText(g, "Level Score: " + levelScore, 88, 100, blackMenuImage);
        TextPanel.drawText(g, "Total Score: " + totalScore, 88, 124, blackMenuImage);
        g.drawImage(saveScoreImage, 0, 208, 36);
        g.drawImage(continueImage, 176, 208, 40);
    }

    /**
     * Wipes in from both screen edges: each frame, the top and bottom bands grow by 10 pixels.
     * Example: at phaseCounter 6, each band is 40 pixels high.
     */
    private void drawLevelClear(Graphics g)
    {
        g.setClip(0, 0, 176, 10 * (10 - phaseCounter));
        drawBackdrop(g);
        g.setClip(0, 208 - 10 * (10 - phaseCounter), 176, 10 * (10 - phaseCounter));
        drawBackdrop(g);
        // When the wipe is done, the stored unlocked level is raised to the next level if it is
        // lower. Example: clearing level 3 with 2 stored writes 4; with 6 stored, it stays 6.
        phaseCounter--;
        if(phaseCounter == 0)
        {
            try
            {
                int i = (new RecordIntStore("_ShaoLinMonk", 2)).readValue();
                if(i < levelNumber + 1)
                    (new RecordIntStore("_ShaoLinMonk", 2)).writeValue(levelNumber + 1);
            }
            catch(RecordStoreNotOpenException recordstorenotopenexception)
            {
                recordstorenotopenexception.printStackTrace();
            }
            catch(InvalidRecordIDException invalidrecordidexception)
            {
                invalidrecordidexception.printStackTrace();
            }
            catch(RecordStoreFullException recordstorefullexception)
            {
                recordstorefullexception.printStackTrace();
            }
            catch(IOException ioexception)
            {
                ioexception.printStackTrace();
            }
            catch(RecordStoreException recordstoreexception)
            {
                recordstoreexception.printStackTrace();
            }
            // Plain assignment keeps the menu images that drawLevelScore needs.
            state = 10;
            totalScore += levelScore;
        }
    }

    /**
     * The first 20 frames (phaseCounter 90 down to 71) show the finished image on each cell. After
     * that, each monk runs down and to the left by (70 - phaseCounter) * 5 / 2 pixels. The offset
     * is 0 at 70, so the run starts from the cells; at 60 it is 25.
     */
    private void drawRunningMonks(Graphics g)
    {
        if(phaseCounter > 70)
        {
            for(int i1 = 0; i1 < 5; i1++)
            {
                for(int l1 = 0; l1 < 5; l1++)
                    if(board[i1][l1] != null)
                        g.drawImage(fullImage, 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);

            }

        } else
        {
            for(int j1 = 0; j1 < 5; j1++)
            {
                for(int i2 = 0; i2 < 5; i2++)
                    if(board[j1][i2] != null)
                        switch(phaseCounter % 4)
                        {
                        // Frames cycle through running images 1, 0, 1, 2 to make a running step.
                        case 0:
                            g.drawImage(runningImages[1], 100 + (j1 * 26 - i2 * 26 - ((70 - phaseCounter) * 5) / 2), 65 + (j1 * 9 + i2 * 23 + ((70 - phaseCounter) * 5) / 2), 36);
                            break;

                        case 1:
                            g.drawImage(runningImages[0], 100 + (j1 * 26 - i2 * 26 - ((70 - phaseCounter) * 5) / 2), 65 + (j1 * 9 + i2 * 23 + ((70 - phaseCounter) * 5) / 2), 36);
                            break;

                        case 2:
                            g.drawImage(runningImages[1], 100 + (j1 * 26 - i2 * 26 - ((70 - phaseCounter) * 5) / 2), 65 + (j1 * 9 + i2 * 23 + ((70 - phaseCounter) * 5) / 2), 36);
                            break;

                        case 3:
                            g.drawImage(runningImages[2], 100 + (j1 * 26 - i2 * 26 - ((70 - phaseCounter) * 5) / 2), 65 + (j1 * 9 + i2 * 23 + ((70 - phaseCounter) * 5) / 2), 36);
                            break;
                        }
            }

        }
        drawHud(g);
        if(phaseCounter == 0)
        {
            // The decrement below still runs after this, so drawLevelClear starts from 9.
            phaseCounter = 10;
            setState(6);
        }
        phaseCounter--;
    }

    /**
     * Eases the board view toward the camera's offset by at most 5 pixels per axis per frame, then
     * hands over to state 24. Example: offsetX 0 moving toward -12 goes 0, -5, -10, -12.
     */
    private void drawMoveCamera(Graphics g)
    {
        if((offsetX != camera.getOffsetX()) | (offsetY != camera.getOffsetY()))
        {
            if(camera.getOffsetX() < offsetX)
            {
                if(offsetX - 5 > camera.getOffsetX())
                    offsetX -= 5;
                else
                    offsetX = camera.getOffsetX();
            } else
            if(offsetX + 5 < camera.getOffsetX())
                offsetX += 5;
            else
                offsetX = camera.getOffsetX();
            if(camera.getOffsetY() < offsetY)
            {
                if(offsetY - 5 > camera.getOffsetY())
                    offsetY -= 5;
                else
                    offsetY = camera.getOffsetY();
            } else
            if(offsetY + 5 < camera.getOffsetY())
                offsetY += 5;
            else
                offsetY = camera.getOffsetY();
        }
        // Checked after the step, so the frame that reaches the target also switches to state 24.
        if((offsetX == camera.getOffsetX()) & (offsetY == camera.getOffsetY()))
            state = 24;
        g.translate(offsetX, offsetY);
        g.drawImage(backgroundImage, 0, 0, 20);
        g.drawImage(selectedMonk.getImage(), selectedMonk.getScreenPosition()[0], selectedMonk.getScreenPosition()[1], 20);
        // Grid cell (x, y) is drawn at (100 + 26(x - y), 65 + 9x + 23y), anchored bottom-left,
        // which gives a slanted board. For example, (2,1) sits at (126, 106).
        for(int i1 = 0; i1 < 5; i1++)
        {
            for(int l1 = 0; l1 < 5; l1++)
                if(board[i1][l1] != null)
                    if(board[i1][l1].isStanding())
                        g.drawImage(monkImages[2], 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);
                    else
                        g.drawImage(monkImages[0], 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);

        }

        drawHud(g);
    }

    /**
     * Flipping monks are animated. At phaseCounter 2..3 their flipping flag is cleared, so the last
     * frames draw them normally.
     */
    private void drawBoardPlay(Graphics g)
    {
        // Uses the offsets left by state 24, so the board does not jump when the flip starts.
        g.translate(offsetX, offsetY);
        drawBackground(g);
        for(int i1 = 0; i1 < 5; i1++)
        {
            for(int l1 = 0; l1 < 5; l1++)
                if(board[i1][l1] != null)
                    if(board[i1][l1].isFlipping())
                        switch(phaseCounter / 2)
                        {
                        // With phaseCounter 6, frame 6 takes case 3 and shows the old pose, frames
                        // 5 and 4 take case 2 and show the middle image, and frame 3 takes case 1,
                        // shows the new pose and clears the flag.
                        case 1:
                            if(board[i1][l1].isStanding())
                                g.drawImage(monkImages[2], 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);
                            else
                                g.drawImage(monkImages[0], 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);
                            board[i1][l1].toggleFlipping();
                            break;

                        case 3:
                            if(board[i1][l1].isStanding())
                                g.drawImage(monkImages[0], 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);
                            else
                                g.drawImage(monkImages[2], 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);
                            break;

                        case 2:
                            g.drawImage(monkImages[1], 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);
                            break;

                        default:
                            break;
                        }
                    else
                    if(board[i1][l1].isStanding())
                        g.drawImage(monkImages[2], 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);
                    else
                        g.drawImage(monkImages[0], 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);

        }

        drawHud(g);
        // At 0, stop then prefetch leaves the player PREFETCHED for the next FIRE, and then the
        // win check decides between a win and state 24.
        if(phaseCounter == 0)
        {
            if(player != null)
                try
                {
                    player.stop();
                    player.prefetch();
                }
                catch(MediaException mediaexception)
                {
                    mediaexception.printStackTrace();
                }
            checkLevelComplete();
        }
        // After a win, checkLevelComplete set phaseCounter to 20, so this leaves 19; state 15 does
        // not read it.
        phaseCounter--;
    }

    /**
     * Slides the marker image over frames 4 to 0. Its drawn position is the screen position plus a
     * quarter of getPixelPosition times phaseCounter, so the extra offset shrinks to 0 on the last
     * frame. Example: a pixel x of -52 adds -52, -39, -26, -13 and then 0.
     */
    private void drawMonkMove(Graphics g)
    {
        camera.setImage(selectedMonk.getImage(), selectedMonk.getScreenPosition()[0] + (selectedMonk.getPixelPosition()[0] / 4) * phaseCounter, selectedMonk.getScreenPosition()[1] + (selectedMonk.getPixelPosition()[1] / 4) * phaseCounter);
        camera.translateGraphics(g);
        drawBackground(g);
        camera.drawImage(g);
        // Remembered so that the next phase translates the same way.
        offsetX = camera.getOffsetX();
        offsetY = camera.getOffsetY();
        for(int i1 = 0; i1 < 5; i1++)
        {
            for(int l1 = 0; l1 < 5; l1++)
                if(board[i1][l1] != null)
                    if(board[i1][l1].isStanding())
                        g.drawImage(monkImages[2], 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);
                    else
                        g.drawImage(monkImages[0], 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);

        }

        drawHud(g);
        if(phaseCounter == 0)
            state = 24;
        phaseCounter--;
    }

    /**
     * Shared by level start and level win. A null currentMonkImage, which setState leaves, means
     * start and is set to the sitting image; the fullImage set by checkLevelComplete means win.
     * Two camera steps run through introStep before the branch below.
     */
    private void drawMonkStart(Graphics g)
    {
        if(currentMonkImage == null)
            currentMonkImage = monkImages[0];
        System.out.println(introStep);
        switch(introStep)
        {
        default:
            break;

        case 0:
            if(camera.clampOffset(5, 0, 2))
                introStep++;
            break;

        case 1:
            if(camera.clampOffset(5, 0, 1))
                introStep++;
            break;
        }
        g.translate(camera.getOffsetX(), camera.getOffsetY());
        offsetX = camera.getOffsetX();
        offsetY = camera.getOffsetY();
        g.drawImage(backgroundImage, 0, 0, 20);
        for(int i1 = 0; i1 < 5; i1++)
        {
            for(int l1 = 0; l1 < 5; l1++)
                if(board[i1][l1] != null)
                    g.drawImage(currentMonkImage, 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);

        }

        drawHud(g);
        if(introStep == 2)
        {
            introStep = 0;
            // Start goes to the camera pan of state 4, and win goes to the 90-frame run of state
            // 18.
            if(currentMonkImage == monkImages[0])
            {
                state = 4;
                camera.setImage(selectedMonk.getImage(), selectedMonk.getScreenPosition()[0], selectedMonk.getScreenPosition()[1]);
                camera.translateGraphics(g);
            } else
            {
                // 90 frames: 20 showing the finished image, then the 70-frame run.
                phaseCounter = 90;
                state = 18;
            }
        }
    }

    private void drawMonkRest(Graphics g)
    {
        // Re-anchors the camera on the marker every frame, so the view follows the marker after
        // each slide.
        camera.setImage(selectedMonk.getImage(), selectedMonk.getScreenPosition()[0], selectedMonk.getScreenPosition()[1]);
        camera.translateGraphics(g);
        drawBackground(g);
        camera.drawImage(g);
        offsetX = camera.getOffsetX();
        offsetY = camera.getOffsetY();
        for(int i1 = 0; i1 < 5; i1++)
        {
            for(int l1 = 0; l1 < 5; l1++)
                if(board[i1][l1] != null)
                    if(board[i1][l1].isStanding())
                        g.drawImage(monkImages[2], 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);
                    else
                        g.drawImage(monkImages[0], 100 + (i1 * 26 - l1 * 26), 65 + (i1 * 9 + l1 * 23), 36);

        }

        drawHud(g);
    }

    /**
     * Monks drop in from the upper right. The offset (70 - phaseCounter) * 2 is subtracted from x
     * and added to y, from a start of 240, -75. At 0 the offset is 140 and the formula equals the
     * board's 100, 65 positions. The last drawn frame is at 1, two pixels short, and state 15 then
     * draws the monks on their cells.
     */
    private void drawMonkFall(Graphics g)
    {
        for(int i1 = 0; i1 < 5; i1++)
        {
            for(int l1 = 0; l1 < 5; l1++)
                if(board[i1][l1] != null)
                    switch(phaseCounter % 4)
                    {
                    case 0:
                        g.drawImage(runningImages[1], 240 + (i1 * 26 - l1 * 26 - (70 - phaseCounter) * 2), -75 + ((70 - phaseCounter) * 2 + (l1 * 23 + i1 * 9)), 36);
                        break;

                    case 1:
                        g.drawImage(runningImages[0], 240 + (i1 * 26 - l1 * 26 - (70 - phaseCounter) * 2), -75 + ((70 - phaseCounter) * 2 + (l1 * 23 + i1 * 9)), 36);
                        break;

                    case 2:
                        g.drawImage(runningImages[1], 240 + (i1 * 26 - l1 * 26 - (70 - phaseCounter) * 2), -75 + ((70 - phaseCounter) * 2 + (l1 * 23 + i1 * 9)), 36);
                        break;

                    case 3:
                        g.drawImage(runningImages[2], 240 + (i1 * 26 - l1 * 26 - (70 - phaseCounter) * 2), -75 + ((70 - phaseCounter) * 2 + (l1 * 23 + i1 * 9)), 36);
                        break;
                    }

        }

        drawHud(g);
        phaseCounter--;
        if(phaseCounter == 0)
            state = 15;
    }

    /**
     * Opens the background from the middle: the clip is 20 * (10 - phaseCounter) high and centred
     * on y 104. Example: at phaseCounter 7 the clip starts at y 74 and is 60 high.
     */
    private void drawTransition(Graphics g)
    {
        g.setClip(g.getClipX(), 104 - 10 * (10 - phaseCounter), 176, 20 * (10 - phaseCounter));
        g.drawImage(backgroundImage, 0, 0, 20);
        drawHud(g);
        phaseCounter--;
        if(phaseCounter == 0)
        {
            // The map is read only once the wipe ends. The fall of state 17 then starts from
            // phaseCounter 70, with the view reset to 0, 0.
            loadLevel();
            offsetX = 0;
            offsetY = 0;
            phaseCounter = 70;
            camera.setOffset(0, 0);
            state = 17;
        }
    }

    /**
     * The level is drawn as two digits; for example, 7 shows as 0, 7 and 12 as 1, 2.
     */
    private void drawLevelNumber(Graphics g)
    {
        g.drawImage(levelUpBackgroundImage, 0, 0, 20);
        g.drawImage(levelLabelImage, 108, 30, 24);
        g.drawImage(levelDigitImages[levelNumber / 10], 118, 30, 20);
        g.drawImage(levelDigitImages[levelNumber % 10], 138, 30, 20);
    }

    /**
     * The lock and the triangles mirror keyPressed: a lock above unlockedLevel, no up triangle at
     * level 1 and no down triangle at level 15.
     */
    private void drawLevelSelect(Graphics g)
    {
        g.drawImage(joystickImage, 88, 203, 33);
        TextPanel.drawText(g, "Select Level", 88, 80, whiteMenuImage);
        g.drawImage(buttonImage, 88, 124, 17);
        TextPanel.drawText(g, "Level " + levelNumber, 88, 129, whiteMenuImage);
        g.setColor(0xffc20e);
        if(levelNumber > unlockedLevel)
            g.drawImage(lockImage, 136, 125, 20);
        if(levelNumber != 1)
            g.fillTriangle(88, 104, 96, 112, 80, 112);
        if(levelNumber != 15)
            g.fillTriangle(88, 162, 95, 155, 81, 155);
    }

    private void drawTutorial(Graphics g)
    {
        textPanel.setContent("", "Young Monks are an undisciplined lot. It takes years of instruction and dedication to turn them into powerful masters of Zen. When you instruct one of them to get into stance, the others beside him do just the opposite. Get them all to obey your command and get into the correct standing posture.", 25);
        g.drawImage(joystickImage, 88, 203, 33);
        textPanel.drawContentOnColor(g, 80, 10, 8, 0xe86c64, blackHelpImage);
    }

    /**
     * Items follow the order of pauseMenuItems. The first item goes to the score submission
     * prompt, and New Game goes to the tutorial, which resets totalScore. Both are plain
     * assignments that keep the pause menu's images.
     */
    private void activatePauseItem()
    {
        switch(pauseMenuIndex)
        {
        case 0:
            state = 23;
            return;

        case 1:
            // setState frees all images and the player. paint for state 24, or for state 3 when the
            // pause cut a flip short, then reloads the game images and the tick sound. The flip
            // goes on from its frame and ends in the win check.
            setState(pausedState == 3 ? 3 : 24);
            break;

        case 2:
            state = 7;
            break;

        case 3:
            try
            {
                midlet.destroyApp(true);
            }
            catch(MIDletStateChangeException midletstatechangeexception)
            {
                midletstatechangeexception.printStackTrace();
            }
            break;
        }
    }

    /**
     * Items follow the order of mainMenuItems. Screens reached by plain assignment keep the menu
     * images the menu loaded.
     */
    private void activateMainItem()
    {
        switch(startMenuIndex)
        {
        case 0:
            textPanel.scrollOffset = -8;
            state = 7;
            return;

        case 1:
            state = 12;
            return;

        case 2:
            // The label names what FIRE would do next, so turning sound on shows the OFF label.
            soundOn = !soundOn;
            if(soundOn)
            {
                mainMenuItems[2] = "Sound  OFF";
                return;
            } else
            {
                mainMenuItems[2] = "Sound  ON";
                return;
            }

        case 3:
            state = 11;
            return;

        case 4:
            state = 9;
            return;

        case 5:
            state = 2;
            return;

        case 6:
            try
            {
                midlet.destroyApp(true);
            }
            catch(MIDletStateChangeException midletstatechangeexception)
            {
                midletstatechangeexception.printStackTrace();
            }
            // fall through

        default:
            return;
        }
    }

    /**
     * Menu backdrop: a flat fill of the whole screen, with the menu background image drawn on top
     * from the corner.
     */
    private void drawBackdrop(Graphics g)
    {
        g.setColor(0xe86c64);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(menuBackgroundImage, 0, 0, 20);
    }

    private void drawBackground(Graphics g)
    {
        g.drawImage(backgroundImage, 0, 0, 20);
    }

    private void drawIntroText(Graphics g)
    {
        g.drawImage(joystickImage, 88, 203, 33);
        textPanel.setContent("", "Did you know that Fugu is a fatal delicacy? Now experience the same heart pounding but yet deliciously prepared menu of games @ www.lotusware.example. What r u waiting for? Get Hooked!", 25);
        textPanel.drawContent(g, 75, 10, 8, blackHelpImage, blackHelpImage);
    }

    /**
     * Draws in board coordinates. Subtracting getTranslateX keeps the score and move counter fixed
     * horizontally while the board scrolls. The running figure crosses once every 150 HUD frames,
     * for 59 frames, moving 4 pixels left and 4 down each frame.
     */
    private void drawHud(Graphics g)
    {
        if(blinkCounter == 0)
            blinkCounter = 150;
        if(blinkCounter < 60)
            switch(blinkCounter % 4)
            {
            case 0:
                g.drawImage(runningImages[1], 246 - (60 - blinkCounter) * 4, 100 + (60 - blinkCounter) * 4, 36);
                break;

            case 1:
                g.drawImage(runningImages[0], 246 - (60 - blinkCounter) * 4, 100 + (60 - blinkCounter) * 4, 36);
                break;

            case 2:
                g.drawImage(runningImages[1], 246 - (60 - blinkCounter) * 4, 100 + (60 - blinkCounter) * 4, 36);
                break;

            case 3:
                g.drawImage(runningImages[2], 246 - (60 - blinkCounter) * 4, 100 + (60 - blinkCounter) * 4, 36);
                break;
            }
        blinkCounter--;
        g.drawImage(treeImage, 160, 122, 20);
        g.drawImage(scoreLabelImage, 68 - g.getTranslateX(), 5, 17);
        // Three digits of levelScore; for example, 97 is drawn as 0, 9, 7.
        g.drawImage(scoreDigitImages[levelScore / 100], 91 - g.getTranslateX(), 7, 20);
        g.drawImage(scoreDigitImages[(levelScore % 100) / 10], 105 - g.getTranslateX(), 7, 20);
        g.drawImage(scoreDigitImages[levelScore % 10], 119 - g.getTranslateX(), 7, 20);
        g.drawImage(movesImage, 43 - g.getTranslateX(), 202, 36);
        g.drawImage(scoreDigitImages[(movesMade % 100) / 10], 105 - g.getTranslateX(), 202, 36);
        g.drawImage(scoreDigitImages[movesMade % 10], 119 - g.getTranslateX(), 202, 36);
        g.drawImage(borderImage, 0 - g.getTranslateX(), 0, 20);
    }

    private void drawInstructions(Graphics g)
    {
        g.drawImage(joystickImage, 88, 203, 33);
        g.drawRect(10, 80, 156, 100);
        textPanel.setContent("", "Use the mobile keypad (2,4,6,8) or joystick to select the monk you wish to order. Press 5 or joystick to make him stand or sit. You can save the game at the end of each level and continue from where you left off anytime.", 25);
        textPanel.drawContent(g, 75, 10, 8, blackHelpImage, blackHelpImage);
    }

    /**
     * Draws five rows 17 pixels apart from y 112, with names at x 52 and scores at x 132. The
     * names and scores come from static arrays on the midlet, which must hold at least five
     * entries.
     */
    private void drawTopScores(Graphics g)
    {
        g.setColor(0);
        g.drawRect(32, 74, 116, 127);
        g.fillRect(33, 90, 114, 1);
        g.fillRect(33, 105, 114, 1);
        g.fillRect(88, 90, 1, 110);
        for(int i1 = 0; i1 < 5; i1++)
            TextPanel.drawText(g, String.valueOf(ShaoLinMonks_M2.playerScores[i1]), 44 + 88, 92 + (17 * i1 + 20), blackMenuImage);

        for(int l1 = 0; l1 < 5; l1++)
            TextPanel.drawText(g, ShaoLinMonks_M2.playerNames[l1], 88 - 36, 92 + (17 * l1 + 20), blackMenuImage);

        TextPanel.drawText(g, "Name", 88 - 28, 74 + 21, blackMenuImage);
        TextPanel.drawText(g, "Score", 88 + 32, 74 + 21, blackMenuImage);
        TextPanel.drawText(g, "TOP 5", 88, 74 + 5, blackMenuImage);
    }

    private void drawCountrySelect(Graphics g) {
        TextPanel.drawText(g, "select your country", 88, 10, blackMenuImage);
        // the letter row shows 15 letters and scrolls once the selection passes the 15th
        for (int i1 = 0; i1 < 15; i1++)
        	if (countryIndex < 15) {	
        		// Example: countryIndex 20 shifts the row so that slots 0 to 14 show g to u, with
        		// u highlighted in the last slot.
        		if (i1 == countryIndex)
        			TextPanel.drawText(g, alphabet[i1], 18 + (i1 * 10), 30, whiteMenuImage);
        		else TextPanel.drawText(g, alphabet[i1], 18 + (i1 * 10), 30, blackMenuImage);
        	}
        	else if (i1 == 14)
        		TextPanel.drawText(g, alphabet[i1 + (countryIndex - 14)], 18 + (i1 * 10), 30, whiteMenuImage);
        	else TextPanel.drawText(g, alphabet[i1 + (countryIndex - 14)], 18 + (i1 * 10), 30, blackMenuImage);
        // Entries of the chosen group are drawn 10 pixels apart from y 50, and the selected entry
        // uses the white font image.
        for (int i1 = 0; i1 < countries[countryIndex].length; i1++)
        	if (i1 == countryItemIndex)
        		TextPanel.drawText(g, countries[countryIndex][i1], 88, 50 + (i1 * 10), whiteMenuImage);
        	else TextPanel.drawText(g, countries[countryIndex][i1], 88, 50 + (i1 * 10), blackMenuImage);
    }

    /**
     * The parameter shadows the field: 0 draws the main menu, and any other value draws the pause
     * menu.
     */
    private void drawMainMenu(Graphics g, int state)
    {
        if(!menuImagesLoaded)
            loadMenuImages();
        drawBackdrop(g);
        if(state == 0)
        {
            for(int i1 = 0; i1 < mainMenuItems.length; i1++)
            {
                g.drawImage(buttonImage, 88, 70 + i1 * 20, 17);
                if(i1 == startMenuIndex)
                {
                    TextPanel.drawText(g, mainMenuItems[i1], 88, 75 + i1 * 20, whiteMenuImage);
                    g.drawImage(arrowLeftImage, 20, 65 + i1 * 20, 17);
                    g.drawImage(arrowRightImage, 155, 65 + i1 * 20, 17);
                } else
                {
                    TextPanel.drawText(g, mainMenuItems[i1], 88, 75 + i1 * 20, blackMenuImage);
                }
            }

        } else
        {
            for(int j1 = 0; j1 < pauseMenuItems.length; j1++)
            {
                g.drawImage(buttonImage, 88, 70 + j1 * 20, 17);
                if(j1 == pauseMenuIndex)
                {
                    TextPanel.drawText(g, pauseMenuItems[j1], 88, 75 + j1 * 20, whiteMenuImage);
                    g.drawImage(arrowLeftImage, 20, 65 + j1 * 20, 17);
                    g.drawImage(arrowRightImage, 155, 65 + j1 * 20, 17);
                } else
                {
                    TextPanel.drawText(g, pauseMenuItems[j1], 88, 75 + j1 * 20, blackMenuImage);
                }
            }

        }
    }

    /**
     * The bar width is 5 * (20 - phaseCounter): 5 pixels after the first frame and 100 at 0, which
     * fills the outline. Then the intro starts and the loading image is dropped.
     */
    private void drawLoading(Graphics g)
    {
        if(loadingImage != null)
            g.drawImage(loadingImage, 88, 104, 3);
        g.setColor(0, 0, 0);
        g.drawRect(37, 197, 101, 9);
        g.setColor(0xff0000);
        g.fillRect(38, 198, 5 * (20 - phaseCounter), 8);
        if(phaseCounter == 0)
        {
            state = 13;
            loadingImage = null;
        }
    }

    private void drawIntroScreen(Graphics g)
    {
        if(introImage != null)
            g.drawImage(introImage, 0, 0, 20);
    }

    /**
     * Frees every image, clears the three loaded flags and closes the player, so the next paint
     * reloads what it needs. phaseCounter, the board and the scores are left untouched.
     */
    public final void setState(int state)
    {
        this.state = state;
        whiteMenuImage = null;
        blackMenuImage = null;
        blackHelpImage = null;
        scoreDigitImages = null;
        levelDigitImages = null;
        introImage = null;
        loadingImage = null;
        continueImage = null;
        saveScoreImage = null;
        buttonImage = null;
        arrowLeftImage = null;
        arrowRightImage = null;
        lockImage = null;
        gameOverImage = null;
        gameBreakImage = null;
        levelUpBackgroundImage = null;
        menuBackgroundImage = null;
        backgroundImage = null;
        monkImages = null;
        runningImages = null;
        fullImage = null;
        currentMonkImage = null;
        levelLabelImage = null;
        joystickImage = null;
        movesImage = null;
        scoreLabelImage = null;
        treeImage = null;
        borderImage = null;
        menuImagesLoaded = false;
        gameImagesLoaded = false;
        levelImagesLoaded = false;
        if(player != null)
        {
            player.close();
            player = null;
        }
    }

    /**
     * An IOException stops loading at the failing image, but the flag is still set. Images after
     * that one stay null until the next setState.
     */
    private void loadMenuImages()
    {
        try
        {
            lockImage = Image.createImage("/graphics/lock.png");
            arrowRightImage = Image.createImage("/graphics/btn01.png");
            arrowLeftImage = Image.createImage("/graphics/btn02.png");
            menuBackgroundImage = Image.createImage("/graphics/menubg.png");
            blackMenuImage = Image.createImage("/text/blackMenu.png");
            whiteMenuImage = Image.createImage("/text/whiteMenu.png");
            blackHelpImage = Image.createImage("/text/blackHelp.png");
            buttonImage = Image.createImage("/graphics/btn.png");
            joystickImage = Image.createImage("/graphics/joystick.png");
            saveScoreImage = Image.createImage("/graphics/save_score.png");
            continueImage = Image.createImage("/graphics/continue.png");
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        // Set even after a failure, so a failing image is not retried on every frame.
        menuImagesLoaded = true;
    }

    private void loadLevelImages()
    {
        levelDigitImages = new Image[10];
        try
        {
            levelUpBackgroundImage = Image.createImage("/graphics/level_up_bg.png");
            levelLabelImage = Image.createImage("/graphics/level.png");
            for(int i1 = 0; i1 < 10; i1++)
                levelDigitImages[i1] = Image.createImage("/graphics/level_numbers/level_0" + i1 + ".png");

        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        levelImagesLoaded = true;
    }

    /**
     * Also loads the tick sound, replacing the player reference, and sizes the camera content to
     * the background image.
     */
    private void loadGameImages()
    {
        scoreDigitImages = new Image[10];
        runningImages = new Image[3];
        monkImages = new Image[3];
        try
        {
            backgroundImage = Image.createImage("/graphics/background.png");
            borderImage = Image.createImage("/graphics/border.png");
            treeImage = Image.createImage("/graphics/tree.png");
            scoreLabelImage = Image.createImage("/graphics/score.png");
            fullImage = Image.createImage("/graphics/full.png");
            movesImage = Image.createImage("/graphics/moves.png");
            for(int i1 = 0; i1 < 3; i1++)
            {
                runningImages[i1] = Image.createImage("/graphics/running" + i1 + ".png");
                monkImages[i1] = Image.createImage("/graphics/monk" + i1 + ".png");
            }

            for(int l1 = 0; l1 < 10; l1++)
                scoreDigitImages[l1] = Image.createImage("/graphics/score_numbers/n_0" + l1 + ".png");

        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        gameImagesLoaded = true;
        // Loaded whatever soundOn is; the FIRE branch checks soundOn before starting it.
        loadMusic("/sound/ting.mid");
        camera.setContentSize(backgroundImage.getWidth(), backgroundImage.getHeight());
    }

    /**
     * Reads the map for levelNumber as 25 digits, row by row, with rows as y: digit j of row i
     * fills board[j][i]. Only '1' makes a monk; any other digit leaves the cell empty. At end of
     * stream the method returns at once, and the remaining cells stay empty.
     */
    private void loadLevel()
    {
        boolean selectionPlaced = false;
        board = new ToggleFlags[5][5];
        java.io.InputStream inputstream = getClass().getResourceAsStream("/maps/map" + levelNumber);
        try
        {
            for(int i2 = 0; i2 < 5; i2++)
            {
                for(int j2 = 0; j2 < 5; j2++)
                {
                    // skip bytes that are not map digits 0-7; a 1 marks a monk
                    int l1;
                    for(l1 = -1; l1 < 0 || l1 > 7;)
                    {
                        int k1 = inputstream.read();
                        if(k1 == -1)
                            return;
                        // Subtracting 48 ('0') turns an ASCII digit into its value. A line feed
                        // gives -38, falls outside 0..7 and is skipped.
                        l1 = k1 - 48;
                    }

                    if(l1 == 1)
                    {
                        board[j2][i2] = new ToggleFlags();
                        // The first monk in file order gets the marker; later monks only fill
                        // their cells.
                        if(!selectionPlaced)
                        {
                            selectedMonk = new FlagMarker(j2, i2);
                            selectionPlaced = true;
                        }
                    }
                }

            }

            if(inputstream != null)
                inputstream.close();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
    }

    /**
     * Toggles the selected monk and its four orthogonal neighbours. A neighbour outside the grid
     * throws and is skipped, so a corner monk changes at most three cells. The selected cell must
     * hold a monk.
     */
    private void updateNeighbors()
    {
        board[selectedMonk.getGridPosition()[0]][selectedMonk.getGridPosition()[1]].toggleStanding();
        board[selectedMonk.getGridPosition()[0]][selectedMonk.getGridPosition()[1]].toggleFlipping();
        try
        {
            if(board[selectedMonk.getGridPosition()[0] + 1][selectedMonk.getGridPosition()[1]] != null)
            {
                board[selectedMonk.getGridPosition()[0] + 1][selectedMonk.getGridPosition()[1]].toggleStanding();
                board[selectedMonk.getGridPosition()[0] + 1][selectedMonk.getGridPosition()[1]].toggleFlipping();
            }
        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception) { }
        try
        {
            if(board[selectedMonk.getGridPosition()[0] - 1][selectedMonk.getGridPosition()[1]] != null)
            {
                board[selectedMonk.getGridPosition()[0] - 1][selectedMonk.getGridPosition()[1]].toggleStanding();
                board[selectedMonk.getGridPosition()[0] - 1][selectedMonk.getGridPosition()[1]].toggleFlipping();
            }
        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception1) { }
        try
        {
            if(board[selectedMonk.getGridPosition()[0]][selectedMonk.getGridPosition()[1] + 1] != null)
            {
                board[selectedMonk.getGridPosition()[0]][selectedMonk.getGridPosition()[1] + 1].toggleStanding();
                board[selectedMonk.getGridPosition()[0]][selectedMonk.getGridPosition()[1] + 1].toggleFlipping();
            }
        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception2) { }
        try
        {
            if(board[selectedMonk.getGridPosition()[0]][selectedMonk.getGridPosition()[1] - 1] != null)
            {
                board[selectedMonk.getGridPosition()[0]][selectedMonk.getGridPosition()[1] - 1].toggleStanding();
                board[selectedMonk.getGridPosition()[0]][selectedMonk.getGridPosition()[1] - 1].toggleFlipping();
            }
        }
        catch(ArrayIndexOutOfBoundsException arrayindexoutofboundsexception3) { }
    }

    /**
     * The level is won only when every monk is standing. An empty board also counts as
     * won. On a win the finished image is used and the run-off sequence starts through the board
     * pan.
     */
    private void checkLevelComplete()
    {
        boolean allStanding = true;
        for(int i1 = 0; i1 < 5; i1++)
        {
            for(int l1 = 0; l1 < 5; l1++)
                if(board[i1][l1] != null)
                {
                    allStanding &= board[i1][l1].isStanding();
                    if(!allStanding)
                    {
                        state = 24;
                        return;
                    }
                }

        }

        // Set without setState, so the images stay loaded and drawMonkStart sees fullImage and
        // takes the win branch.
        currentMonkImage = fullImage;
        phaseCounter = 20;
        state = 15;
    }

    /**
     * The MIME type is chosen from the last four characters, and only ".mid" and ".wav" are
     * recognised. The player is realized and prefetched so that start() can play at once and the
     * PREFETCHED checks pass.
     */
    private void loadMusic(String s)
    {
        player = null;
        java.io.InputStream inputstream = getClass().getResourceAsStream(s);
        try
        {
            if(s.substring(s.length() - 4, s.length()).equals(".mid"))
                player = Manager.createPlayer(inputstream, "audio/midi");
            else
            if(s.substring(s.length() - 4, s.length()).equals(".wav"))
                player = Manager.createPlayer(inputstream, "audio/x-wav");
            player.realize();
            player.prefetch();
        }
        catch(IOException ioexception)
        {
            ioexception.printStackTrace();
        }
        catch(MediaException mediaexception)
        {
            mediaexception.printStackTrace();
        }
    }

}
