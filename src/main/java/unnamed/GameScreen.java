/*
 * Runs one billiards match frame by frame as a state machine held in static fields. update takes
 * the frame's key code, runs the branch for the current state and requests the next state through
 * nextState, which applyNextState copies into state. render draws the table, balls, cue stick and
 * HUD from the same fields. enterPhase runs load phases 1 to 13, which place the map, balls and
 * extras and finally request state 0, the opening camera tour; reset releases that data and sets
 * state to -1. resolveCollisions advances balls by one frame: state 1 calls it during a shot, and
 * moveAim calls it with doPlay false while the cue ball is placed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// 台球对局的主逻辑：状态机、击球、碰撞与渲染
public final class GameScreen {

    /**
     * Rule variant checked throughout. In mode 3 the right side also aims and shoots from keys,
     * and turn labels show playerNames. Mode 1 enables the hint checks, the random turn skip and
     * firstTurn.
     */
    public static int mode;
    public static boolean exiting = false;
    public static int nextState;
    /**
     * Current state: 0 opening camera tour, 1 balls rolling, 2 aiming, 3 hand-off between shots, 4
     * stroke animation, 5 free camera, 6 and 9 cue-ball placement, 7 match end, 10 spin cursor.
     * Apart from reset, which sets -1, it changes only in applyNextState.
     */
    private static int state;
    /**
     * The state that state 3 hands over to once the table settles. State 4 sets it to 2 for each
     * shot. A foul during the shot sets 6, a decided match sets 7, and Board.mode 2 starts at 9.
     * It is -1 after reset, which blocks the hand-off.
     */
    private static int subState;
    private static String[] playerNames = new String[] { "玩家1", "玩家2" };
    private static int keyCode;
    private static int[] actionSlots = new int[20];
    public static int stage;
    private static int sceneId;
    private static int levelId;
    private static int playMode;
    private static int stillFrames;
    /**
     * Current stop of the opening tour, named by the values the tour switch uses. -1 means a route
     * is still to be chosen, and 0 means the tour is over.
     */
    private static int tourPoint;
    private static int lastX;
    private static int lastY;
    private static boolean stationary;
    /**
     * Pocket the camera follows while balls roll. It is set when a ball drops, and -1 means none;
     * state 2 and phase 8 clear it.
     */
    private static int targetIndex;
    public static Ball[] balls;
    /**
     * Number of balls with inPlay true. State 4 sets it to 1 for the struck cue ball, and
     * resolveCollisions raises or lowers it as balls start and stop. State 1 scores the shot once
     * it reaches 0.
     */
    private static int activeCount;
    /**
     * Starts at Board.ballTotal in phase 4 and drops by one for each pocketed ball other than the
     * cue ball. State 3 reads it for the skill unlock, and state 1 reads it for needsRefresh.
     */
    public static int ballCount;
    public static Opponent[] extras;
    public static int extraCount;
    private static boolean collided;
    private static boolean showNumbers;
    private static boolean needsRefresh;
    /**
     * Outcome code from Board.judge or Board.checkBall. State 7 treats 1 as the case that routes
     * to changeState(16, 26) in playModes 0, 1 and 4.
     */
    private static int matchResult = 0;
    /**
     * Top of the power swing and the scale for shot effects. The end of update rewrites it every
     * frame: 9984 while trigger 5 is set and 2304 otherwise, together with speedStep.
     */
    public static int maxSpeed = 2304;
    private static int speedStep = 100;
    /**
     * power is the strike strength used in state 4. chargeLevel sets how far the stick is drawn
     * back and drains during the stroke. charge is the right side's countdown in state 2, and
     * render also passes it to the HUD.
     */
    private static int power;
    private static int chargeLevel;
    private static int charge;
    private static boolean chargingUp = true;
    private static int stepCount;
    private static boolean shotReady;
    private static int moveSpeed;
    public static boolean hudHidden;
    private static boolean lastRightTurn;
    private static boolean leftComboPending;
    private static boolean rightComboPending;
    private static boolean introPending;
    private static boolean skipRolled;
    private static int aimInaccuracy;
    private static boolean firstTurn;
    /**
     * Right-side shot tuning: chargeBase becomes the opponent's power, and chargeLimit is the
     * charge at which it fires. The defaults are 150 and 3000, a power shot uses 350 and 5000, and
     * trigger 7 gives 5 and 300.
     */
    private static int chargeBase;
    private static int chargeLimit;

    /**
     * One slot per timed effect, -1 when off. Slot 0 is cleared when trigger 5 ends, slot 1 with
     * trigger 4, slot 2 with trigger 7 and slot 3 with trigger 2. Phase 1 fills every slot with
     * -1.
     */
    public static int[] queuedEvents = new int[4];
    /**
     * Compacted copy of the queuedEvents entries that are not -1. It is rebuilt at the end of
     * every update and is null when there are none; render cycles through it to pick icon cells.
     */
    private static int[] queuedValues;
    private static int queuedCount;
    private static int rank = 0;

    /**
     * Effect switches read here: 2 keeps the turn on the left side once, 4 moves cue-ball
     * placement onto the keys, 5 raises maxSpeed, and 7 weakens the opponent's charge. reset
     * clears all eight.
     */
    public static boolean[] triggers = new boolean[8];
    private static boolean endSequenceStarted = false;
    public static boolean powerShotPending = false;
    public static boolean powerShotActive = false;
    public static boolean aimGuidePending = false;
    public static boolean aimGuideActive = false;
    /**
     * Counter shared by the aim guide and ghost effects. It rises once for each change of turn
     * that lands on the left side and is cleared on every frame of state 0.
     */
    private static int skillUses = 0;
    public static boolean mistPending = false;
    public static boolean mistActive = false;
    public static boolean ghostPending = false;
    public static boolean ghostActive = false;
    public static boolean lostFlag = false;

    private static int iconIndex;    // 技能图标轮播索引
    private static int animTick;     // 动画计数器
    private static boolean showWinBanner;
    private static Image skillTipsImage;
    private static Image skillNumImage;
    private static Button skipButton;
    private static Image skillTitleImage;
    private static Image aiSkillTitleImage;
    private static Image redMistImage;
    private static int hudParam;
    private static int rivalLevel;
    // Set by GameScreen2 once all load phases have run; render is drawn only while it is true.
    public static boolean ready;

    public static boolean update(int key) {
        int screenW = GameScreen2.screenWidth;
        int screenH = GameScreen2.screenHeight;
        keyCode = key;
        // While exiting is set, update only clears input. Except on the right side's turn, it also
        // cancels a pending stroke by sending state 4 back to 2 and zeroing power and charge.
        // Nothing after the state switch runs, so effect ticks, combo updates and the icon queue
        // rebuild stop.
        if (exiting) {
            if (Board.rightTurn) {
                keyCode = 0;
                return false;
            }
            keyCode = 0;
            if (state == 4) {
                nextState = 2;
            }
            chargeLevel = 0;
            power = 0;
            charge = 0;
            return false;
        }
        switch (state) {
        case 0:
            switch (keyCode) {
            // Key codes 16 and 8192 jump the tour to its centre stop 3 with a fresh still count,
            // so the tour ends once the camera settles there.
            case 16:
            case 8192:
                tourPoint = 3;
                stillFrames = 0;
                break;
            default:
                break;
            }
            keyCode = 0;
            // Every tour frame restores the default opponent tuning and clears all skill flags and
            // skillUses, so a match starts with none of them set.
            chargeBase = 150;
            chargeLimit = 3000;
            endSequenceStarted = false;
            powerShotPending = false;
            powerShotActive = false;
            aimGuidePending = false;
            aimGuideActive = false;
            skillUses = 0;
            mistPending = false;
            mistActive = false;
            ghostPending = false;
            ghostActive = false;
            // The map origin is compared with the previous frame's to see whether the camera has
            // stopped. stillFrames counts the frames it has been still. After 3 still frames the
            // tour moves on to the next point.
            if (lastX == Map.originX && lastY == Map.originY) {
                stationary = true;
            } else {
                stationary = false;
            }
            lastX = Map.originX;
            lastY = Map.originY;
            // While the camera has been still for fewer than 3 frames, it keeps being steered
            // toward the stop's point on the map's edge, corner or centre. Route choice (-1) skips
            // this and goes straight to the advance branch.
            if (stillFrames < 3 && tourPoint != -1) {
                switch (tourPoint) {
                case 3:
                    Navigator.tempPoint.set(Map.originX + (Map.width >> 1), Map.originY + (Map.height >> 1), false);
                    break;
                case 6:
                    Navigator.tempPoint.set(Map.originX, Map.originY + (Map.height >> 1), false);
                    break;
                case 10:
                    Navigator.tempPoint.set(Map.originX + Map.width, Map.originY + (Map.height >> 1), false);
                    break;
                case 17:
                    Navigator.tempPoint.set(Map.originX + (Map.width >> 1), Map.originY, false);
                    break;
                case 20:
                    Navigator.tempPoint.set(Map.originX, Map.originY, false);
                    break;
                case 24:
                    Navigator.tempPoint.set(Map.originX + Map.width, Map.originY, false);
                    break;
                case 33:
                    Navigator.tempPoint.set(Map.originX + (Map.width >> 1), Map.originY + Map.height, false);
                    break;
                case 36:
                    Navigator.tempPoint.set(Map.originX, Map.originY + Map.height, false);
                    break;
                case 40:
                    Navigator.tempPoint.set(Map.originX + Map.width, Map.originY + Map.height, false);
                    break;
                default:
                    break;
                }
                // The third argument is true only for the centre stop.
                Camera.centerOn(Navigator.tempPoint, 2, tourPoint == 3);
            } else {
                stillFrames = 0;
                // The route depends on map size. A map narrower than the screen gives 17, 33, 3;
                // otherwise a shorter one gives 6, 10, 3; otherwise the route is 20, 24, 40, 36,
                // 3, which visits the four map corners and then the centre. Stop 3 leads to 0,
                // which ends the tour.
                switch (tourPoint) {
                case -1:
                    if (Map.width < screenW) {
                        tourPoint = 17;
                    } else if (Map.height < screenH) {
                        tourPoint = 6;
                    } else {
                        tourPoint = 20;
                    }
                    break;
                case 3:
                    tourPoint = 0;
                    break;
                case 6:
                    tourPoint = 10;
                    break;
                case 10:
                    tourPoint = 3;
                    break;
                case 17:
                    tourPoint = 33;
                    break;
                case 20:
                    tourPoint = 24;
                    break;
                case 24:
                    tourPoint = 40;
                    break;
                case 33:
                    tourPoint = 3;
                    break;
                case 36:
                    tourPoint = 3;
                    break;
                case 40:
                    tourPoint = 36;
                    break;
                default:
                    break;
                }
            }
            if (stationary) {
                stillFrames++;
            }
            // Leaving the tour goes through state 3 so the usual hand-off runs first. Board.mode 2
            // then enters state 9, and other modes enter state 2.
            if (tourPoint == 0) {
                stillFrames = 0;
                nextState = 3;
                if (Board.mode == 2) {
                    subState = 9;
                } else {
                    subState = 2;
                }
            }
            break;
        case 1:
            // Advances rolling balls each frame. Once activeCount is 0, the shot is scored in the
            // same frame.
            if (activeCount > 0) {
                resolveCollisions(0, Board.ballTotal, true);
            }
            if (activeCount <= 0) {
                activeCount = 0;
                if (Board.mode == 2) {
                    // allDone is true only when the cue ball is still on the table and every other
                    // ball is pocketed. It picks 26 or 31 for changeState(16, ...) and is also the
                    // value returned after reset.
                    boolean allDone = true;
                    if (!balls[0].finished) {
                        for (int idx = 1; idx < balls.length; idx++) {
                            if (!balls[idx].finished) {
                                allDone = false;
                                break;
                            }
                        }
                    } else {
                        allDone = false;
                    }
                    if (allDone) {
                        GameScreen2.bumpCursor();
                    }
                    GameScreen2.changeState(16, allDone ? 26 : 31);
                    reset();
                    return allDone;
                }
                Board.layout(balls);
                Camera2.cueBody.set(balls[0].body.pos);
                Camera2.follow(balls);
                Ball.setSpin(0, 0);
                Ball.spinActive = false;
                EffectFlags.setCursor(0, 0);
                // Board.judge is told whether the shot is already a foul. A nonzero result ends
                // the match below, with matchResult copied from it, and result 1 marks the left
                // side's turn.
                int result = Board.judge(balls, subState == 6);
                // In Board.mode 0, a legal first contact with ball 9 pocketed and no judge result
                // ends the match, passing true when the left side shot. A shot with no contact at
                // all becomes a foul.
                if (collided && Board.legalContact && Board.mode == 0 && balls[9].finished && result == 0) {
                    Shot.endMatch(!Board.rightTurn, balls, mode == 3);
                    subState = 7;
                } else if (!collided) {
                    subState = 6;
                }
                if (subState == 6) {
                    ComboEffect.onCombo(0);
                }
                if (result != 0) {
                    Board.rightTurn = false;
                    matchResult = result;
                    if (result == 1) {
                        EffectFlags.markLeftTurn();
                    }
                    Shot.endMatch(matchResult == 1, balls, mode == 3);
                    subState = 7;
                }
                if (subState == 6 && Board.mode == 0) {
                    int foulResult;
                    if ((foulResult = Board.checkBall()) != 0) {
                        matchResult = foulResult;
                        Board.rightTurn = false;
                        Shot.endMatch(matchResult == 1, balls, mode == 3);
                        subState = 7;
                    }
                } else {
                    Board.advance();
                    if (Board.groupsDecided) {
                        Board.closeTable();
                    }
                }
                // The turn passes on a foul, on a Board.mode 1 shot with no legal pot, or on a
                // Board.mode 0 shot with no pot at all. A Board.mode 1 shot that pots legally
                // keeps the turn.
                if (subState == 6 || subState == 2 && Board.mode == 1 && !Board.legalPot || subState == 2 && Board.mode == 0 && !Board.anyPot) {
                    Board.rightTurn = !Board.rightTurn;
                    // Trigger 2 cancels one hand-over to the right side and clears queue slot 3.
                    if (triggers[2] && Board.rightTurn) {
                        Board.rightTurn = false;
                        triggers[2] = false;
                        queuedEvents[3] = -1;
                    }
                    // Each effect lasts a set number of turn changes: skillUses rises when the
                    // turn lands on the left side. The aim guide ends when the shared count
                    // reaches 4, and ghost ends when it reaches 3.
                    if (aimGuideActive) {
                        if (!Board.rightTurn) {
                            skillUses++;
                        }
                        if (skillUses > 3) {
                            aimGuideActive = false;
                        }
                    }
                    if (ghostActive) {
                        if (!Board.rightTurn) {
                            skillUses++;
                        }
                        if (skillUses > 2) {
                            ghostActive = false;
                        }
                    }
                    if (Board.rightTurn) {
                        EffectFlags.markRightTurn();
                    } else {
                        EffectFlags.markLeftTurn();
                    }
                    Shot.endShot();
                }
                // Combo displays are queued only for shots that were not fouls. When both sides
                // report a combo, only the left one is kept.
                if (subState != 6) {
                    rightComboPending = Shot.isRightCombo();
                    leftComboPending = Shot.isLeftCombo();
                    if (leftComboPending) {
                        rightComboPending = false;
                    }
                }
                if (Board.mode != 2) {
                    Shot.keepTurn();
                }
                if (subState == 6 && ballCount != 0) {
                    needsRefresh = true;
                }
                Board.legalPot = false;
                Board.anyPot = false;
                collided = false;
                nextState = 3;
                // Trigger 5 lasts until the end of one shot. When it ends, queue slot 0 is cleared
                // and the end of update restores the normal maxSpeed.
                if (triggers[5]) {
                    triggers[5] = false;
                    queuedEvents[0] = -1;
                }
                // After a foul on the right side's turn, or any foul in mode 3, Shot starts its
                // wait if the cue ball is pocketed and starts aiming otherwise. Board.mode 2 shots
                // outside that case restart aiming and force state 6 unless the match is over.
                if (subState == 6 && (Board.rightTurn || mode == 3)) {
                    if (balls[0].finished) {
                        Shot.startWait();
                    } else {
                        Shot.startAim();
                    }
                } else if (Board.mode == 2 && subState != 7) {
                    Shot.startAim();
                    subState = 6;
                }
            }
            break;
        case 2:
            targetIndex = -1;
            // On the right side's turn outside mode 3, the code plays the turn itself. A pending
            // skill first sets exiting, lostFlag and opponentSkill and calls changeState(16, 30),
            // at most once per match through endSequenceStarted, which state 0 clears.
            if (Board.rightTurn && mode != 3) {
                if (!endSequenceStarted) {
                    if (powerShotPending) {
                        exiting = true;
                        lostFlag = true;
                        GameScreen2.opponentSkill = true;
                        GameScreen2.changeState(16, 30);
                        endSequenceStarted = true;
                        return false;
                    }
                    if (aimGuidePending) {
                        exiting = true;
                        lostFlag = true;
                        GameScreen2.opponentSkill = true;
                        GameScreen2.changeState(16, 30);
                        endSequenceStarted = true;
                        return false;
                    }
                    if (mistPending) {
                        exiting = true;
                        lostFlag = true;
                        GameScreen2.opponentSkill = true;
                        GameScreen2.changeState(16, 30);
                        endSequenceStarted = true;
                        return false;
                    }
                    if (ghostPending) {
                        exiting = true;
                        lostFlag = true;
                        GameScreen2.opponentSkill = true;
                        GameScreen2.changeState(16, 30);
                        endSequenceStarted = true;
                        return false;
                    }
                }
                if (powerShotActive) {
                    chargeBase = 350;
                    chargeLimit = 5000;
                } else if (!triggers[7]) {
                    // Trigger 7 keeps the weak values that the end of update set.
                    chargeBase = 150;
                    chargeLimit = 3000;
                }
                // 对手回合：计时到后自动出杆
                if ((charge += 200) >= chargeLimit) {
                    nextState = 4;
                    Camera2.cueBody.set(balls[0].body.pos);
                    MoveSolver.stepIdealStrike(balls, Camera2.cueBody, aimInaccuracy, Map.aimPoints);
                    Camera2.cueBody.normalize();
                    Camera2.cueBody.setSpeed(maxSpeed, true);
                    // chargeLevel is chargeBase times chargeBase/5, and state 4 drains it by 384
                    // per frame. So 150 gives 4500 and 12 frames of pull-back, 350 gives 24500 and
                    // 64 frames, and trigger 7's 5 gives 5 and one frame.
                    chargeLevel = (power = chargeBase) * (chargeBase / 5);
                    shotReady = false;
                    if (triggers[7]) {
                        triggers[7] = false;
                        queuedEvents[2] = -1;
                    }
                }
                break;
            }
            // While trigger 4 is set, aiming keys are ignored here, and moveAim handles input at
            // the end of update instead.
            if (!triggers[4]) {
                // In playMode 1, the banner set by phase 1 swallows input until any negative key
                // code dismisses it.
                if (showWinBanner && playMode == 1) {
                    if (keyCode < 0) {
                        showWinBanner = false;
                        keyCode = 0;
                    }
                } else {
                    switch (keyCode) {
                    case -16385:
                        if (EffectFlags.canEnterCursor()) {
                            nextState = 10;
                        }
                        break;
                    case -17:
                        nextState = 4;
                        break;
                    case -3:
                    case -2:
                        stepCount = 0;
                        break;
                    case 1:
                    case 2: {
                        // 按住越久，瞄准转得越快
                        int step = stepCount > 1 ? stepCount : 1;
                        if (stepCount < 100) {
                            stepCount++;
                        }
                        // The step is added across the aim direction, with signs chosen by
                        // quadrant so that key 2 turns the same way in every quadrant and key 1
                        // turns the other way. For aim (256, 0) and step 1, key 2 gives (255, 1).
                        // State 4 normalizes the vector before a left-side or mode 3 shot.
                        int stepX = step;
                        int stepY = step;
                        if (Camera2.cueBody.dy >= 0) {
                            stepX = -step;
                            if (Camera2.cueBody.dx < 0) {
                                stepY = -step;
                            }
                        } else if (Camera2.cueBody.dx < 0) {
                            stepY = -step;
                        }
                        if (keyCode == 2) {
                            Camera2.cueBody.addVelocity(stepX, stepY);
                        } else {
                            Camera2.cueBody.addVelocity(-stepX, -stepY);
                        }
                        Ball.keyHold = 0;
                        break;
                    }
                    case 16:
                        // 力量在 0 与 maxSpeed 之间来回摆动
                        if (power >= maxSpeed && chargingUp) {
                            chargingUp = false;
                        }
                        if (power <= 0 && !chargingUp) {
                            chargingUp = true;
                        }
                        if (chargingUp) {
                            power += speedStep;
                        } else {
                            power -= speedStep;
                        }
                        chargeLevel = power;
                        if (playMode == 3) {
                            charge = power;
                        }
                        Ball.keyHold = 0;
                        break;
                    case 32:
                        nextState = 5;
                        keyCode = 0;
                        break;
                    case 128:
                        // The same condition decides whether render shows the skip button. When it
                        // holds, key 128 sets exiting with lostFlag and opponentSkill false and
                        // calls changeState(16, 30).
                        if (state == 2 && GameScreen2.getPlayer(0).hasSkills()
                                && GameScreen2.rewardCount < 3
                                && GameScreen2.rewardCount < GameScreen2.getPlayer(0).getMaxShots()
                                && playMode != 3 && playMode != 2) {
                            exiting = true;
                            lostFlag = false;
                            GameScreen2.opponentSkill = false;
                            GameScreen2.changeState(16, 30);
                        }
                        break;
                    default:
                        break;
                    }
                    updateShowNumbers();
                }
                if (keyCode >= 0 && keyCode != 8192 && keyCode != 4096) {
                    break;
                }
                keyCode = 0;
            }
            break;
        case 3: {
            switch (keyCode) {
            case -17:
                // Key -17 closes overlays. An active combo effect is closed on its own; otherwise
                // the mode 1 hint, the label and any message are all closed in the same press.
                if (subState != 7 && ComboEffect.isActive()) {
                    ComboEffect.deactivate();
                    break;
                }
                if (mode == 1 && (EffectFlags.hintStep == 2 || EffectFlags.hintStep == 1)) {
                    EffectFlags.closeHint();
                }
                if (mode != 1 && EffectFlags.labelStep == 2) {
                    EffectFlags.closeLabel();
                }
                if (ComboEffect.messages != null) {
                    ComboEffect.clearMessage();
                }
                break;
            default:
                break;
            }
            keyCode = 0;
            chargeLevel = 0;
            // Nothing else happens while the hint shows in mode 1 or while a message is
            // shown. Each later check that breaks uses up one frame, so the checks run one per
            // frame.
            if (mode == 1 && EffectFlags.hintStep != -1 || ComboEffect.messages != null) {
                break;
            }
            // In Board.mode 2, a foul with rounds left restarts the round and goes back to a
            // normal left-side turn.
            if (subState == 6 && Board.mode == 2 && Board.roundsLeft > 0) {
                subState = 2;
                Board.rightTurn = false;
                Board.restartRound();
            }
            if (leftComboPending && mode != 1 && ComboEffect.getComboCount() != 0) {
                leftComboPending = false;
                ComboEffect.onCombo(Shot.shotInTurn - 1);
                break;
            }
            if (rightComboPending && mode != 1 && ComboEffect.getComboCount() != 0) {
                rightComboPending = false;
                ComboEffect.onCombo(Shot.shotInTurn - 1);
                break;
            }
            // In playMode 1, when the left side's shotInTurn is above 3 with more than 7 balls
            // counted, one skill becomes pending, picked by countUnlocked: 0 power shot, 3 aim
            // guide, 7 mist, 9 ghost. State 2 acts on it at the next right-side turn.
            if (playMode == 1 && !Board.rightTurn && Shot.shotInTurn > 3 && ballCount > 7 && playMode == 1) {
                if (GameScreen2.countUnlocked() == 0) {
                    powerShotPending = true;
                } else if (GameScreen2.countUnlocked() == 3) {
                    aimGuidePending = true;
                } else if (GameScreen2.countUnlocked() == 7) {
                    mistPending = true;
                } else if (GameScreen2.countUnlocked() == 9) {
                    ghostPending = true;
                }
            }
            // On the first frame the turn passes to the right side in mode 1 during normal play, a
            // Geometry.random(3) result of 0 hands the turn back to the left side. skipRolled
            // allows only one such skip per match. The frame ends after this check.
            if (Board.rightTurn && !lastRightTurn && mode == 1 && subState == 2) {
                if (!skipRolled && Geometry.random(3) == 0) {
                    Board.rightTurn = false;
                    skipRolled = true;
                }
                lastRightTurn = Board.rightTurn;
                break;
            }
            // In mode 3, each change of turn shows the incoming player's name from playerNames and
            // uses up one frame.
            if (mode == 3 && Board.rightTurn != lastRightTurn && subState != 7) {
                if (Board.rightTurn) {
                    EffectFlags.showLabel(playerNames[1], true);
                } else {
                    EffectFlags.showLabel(playerNames[0], true);
                }
                lastRightTurn = Board.rightTurn;
                break;
            }
            // When the match is decided, one extra frame passes before state 7 is entered. Phase 9
            // sets introPending again.
            if (subState == 7 && introPending) {
                introPending = false;
                break;
            }
            boolean everyFinished = true;
            // The hand-off waits until no pocketed ball is still animating. render clears dropPocket
            // after 6 frames.
            for (int idx = 0; idx < Board.ballTotal; idx++) {
                if (balls[idx].finished && balls[idx].dropPocket != -1) {
                    everyFinished = false;
                    break;
                }
            }
            if (everyFinished) {
                if (Board.mode == 2 && subState != 7) {
                    subState = 2;
                    Board.rightTurn = false;
                }
                lastRightTurn = Board.rightTurn;
                if (subState != 6) {
                    Board.legalContact = false;
                }
                Camera2.cueBody.set(balls[0].body.pos);
                Camera2.follow(balls);
                Ball.setSpin(0, 0);
                Ball.spinActive = false;
                EffectFlags.setCursor(0, 0);
                if (firstTurn && mode == 1) {
                    firstTurn = false;
                }
                // The hand-off to subState waits until no combo effect is active and
                // EffectFlags.holdCount is 2 or -1. Until then, state 3 repeats every frame,
                // resetting the aim, spin and cursor each time.
                if (subState != -1 && !ComboEffect.isActive() && (EffectFlags.holdCount == 2 || EffectFlags.holdCount == -1)) {
                    nextState = subState;
                }
            }
            break;
        }
        case 4:
            // Animates the stroke. chargeLevel drains first, and the cue ball is struck only on
            // the frame after it drops below 0.
            EffectFlags.updateShot();
            if (shotReady) {
                shotReady = false;
                if (!Board.rightTurn || mode == 3) {
                    Camera2.cueBody.normalize();
                }
                // The velocity is the aim direction scaled by power over 256, computed in long so
                // the product cannot overflow int. For example, dx 128 with power 2000 gives 1000.
                balls[0].body.setVelocity((int) ((long) Camera2.cueBody.dx * power >> 8),
                        (int) ((long) Camera2.cueBody.dy * power >> 8));
                balls[0].inPlay = true;
                activeCount = 1;
                collided = false;
                power = 0;
                charge = 0;
                if (powerShotActive) {
                    powerShotActive = false;
                }
                Camera2.cueBody.normalize();
                Camera2.cueBody.setSpeed(3, false);
                nextState = 1;
                subState = 2;
                // The shake starts for a key-driven shot at two thirds of maxSpeed or more, which
                // is 1536 with the default 2304.
                if ((!Board.rightTurn || mode == 3) && balls[0].body.power >= (maxSpeed << 1) / 3) {
                    ComboEffect.startShake();
                }
                Ball.keyHold = 0;
                break;
            }
            if ((chargeLevel -= 384) < 0) {
                chargeLevel = 0;
                shotReady = true;
            }
            break;
        case 5: {
            switch (keyCode) {
            // Negative codes in this list stop the scroll and cancel scroll mode 1. Key 32 returns
            // to aiming.
            case -1025:
            case -513:
            case -257:
            case -129:
            case -9:
            case -5:
            case -3:
            case -2:
                Camera.scrollX = 0;
                Camera.scrollY = 0;
                if (Camera.moveState == 1) {
                    Camera.moveState = 0;
                }
                break;
            case 1:
                Camera.scrollLeft();
                break;
            case 2:
                Camera.scrollRight();
                break;
            case 4:
                Camera.scrollUp();
                break;
            case 8:
                Camera.scrollDown();
                break;
            case 32:
                nextState = 2;
                break;
            case 128:
                Camera.scrollUp();
                Camera.scrollLeft();
                break;
            case 256:
                Camera.scrollUp();
                Camera.scrollRight();
                break;
            case 512:
                Camera.scrollDown();
                Camera.scrollLeft();
                break;
            case 1024:
                Camera.scrollDown();
                Camera.scrollRight();
                break;
            default:
                break;
            }
            keyCode = 0;
            if (Camera.scrollX == 0 && Camera.scrollY == 0) {
                break;
            }
            int scrollX = Camera.scrollX;
            int scrollY = Camera.scrollY;
            int spaceX = 0;
            int spaceY = 0;
            int stepX = 0;
            int stepY = 0;
            // 自由镜头：到边时回弹
            scroll: {
                // Camera.moveState: 0 idle, 1 scrolling, 2 bouncing back from an edge, 3 bounce
                // just finished. Only states 1 and 2 reach the bounce step below; the others leave
                // stepX and stepY at 0.
                switch (Camera.moveState) {
                case 0:
                    Camera.bouncedX = false;
                    Camera.bouncedY = false;
                    break scroll;
                case 1:
                    // space is the gap between the map's edge and the screen's edge on the side
                    // being scrolled toward. The map moves only while that gap is 0 or less, for
                    // example originX -30 when scrolling right. A positive gap starts one bounce
                    // per axis, and a second push against the same edge stops scrolling.
                    if (scrollX > 0) {
                        spaceX = Map.originX;
                        Camera.bounceX = -4;
                    } else if (scrollX < 0) {
                        spaceX = screenW - (Map.originX + Map.width);
                        Camera.bounceX = 4;
                    }
                    if (scrollX > 0 && spaceX <= 0 || scrollX < 0 && spaceX <= 0) {
                        stepX = scrollX;
                    } else if (scrollX != 0) {
                        if (!Camera.bouncedX) {
                            Camera.bouncingX = true;
                        } else {
                            Camera.moveState = 0;
                        }
                    }
                    if (scrollY > 0) {
                        spaceY = Map.originY;
                        Camera.bounceY = -4;
                    } else if (scrollY < 0) {
                        spaceY = screenH - (Map.originY + Map.height);
                        Camera.bounceY = 4;
                    }
                    if (scrollY > 0 && spaceY <= 0 || scrollY < 0 && spaceY <= 0) {
                        stepY = scrollY;
                    } else if (scrollY != 0) {
                        if (!Camera.bouncedY) {
                            Camera.bouncingY = true;
                        } else {
                            Camera.moveState = 0;
                        }
                    }
                    if (!Camera.bouncingX && !Camera.bouncingY) {
                        break;
                    }
                    Camera.moveState = 2;
                    break;
                case 2:
                    break;
                case 3:
                    Camera.bouncedX = !Camera.bouncingX;
                    Camera.bouncedY = !Camera.bouncingY;
                    if (Camera.bouncingX && Camera.bouncingY) {
                        Camera.moveState = 0;
                        break scroll;
                    }
                    Camera.moveState = 1;
                    break scroll;
                default:
                    break scroll;
                }
                // A bounce moves offsetX by bounceX and flips the sign of bounceX until offsetX
                // comes back to 0. From offset 0 with bounceX -4, offsetX goes to -4, bounceX
                // flips to 4, and the next frame returns it to 0, which leads to state 3. stepX
                // stays 0 throughout.
                if (Camera.bouncingX) {
                    if ((Camera.offsetX += Camera.bounceX) == 0) {
                        Camera.moveState = 3;
                        Camera.bouncingX = false;
                        Camera.offsetX = 0;
                        Camera.bounceX = 0;
                        stepX = 0;
                    } else if (Camera.offsetX < 0 && Camera.offsetX > 0) {
                        stepX = Camera.bounceX;
                    } else {
                        Camera.bounceX = -Camera.bounceX;
                    }
                }
                if (Camera.bouncingY) {
                    if ((Camera.offsetY += Camera.bounceY) == 0) {
                        Camera.moveState = 3;
                        Camera.bouncingY = false;
                        Camera.offsetY = 0;
                        Camera.bounceY = 0;
                        stepY = 0;
                    } else if (Camera.offsetY < 0 && Camera.offsetY > 0) {
                        stepY = Camera.bounceY;
                    } else {
                        Camera.bounceY = -Camera.bounceY;
                    }
                }
            }
            // The map, every unpocketed ball and every extra shift by the same step so they keep
            // their places relative to the table. The aim origin then follows the cue ball.
            Map.setPosition(stepX, stepY);
            int ballIndex = balls.length;
            while (--ballIndex >= 0) {
                if (!balls[ballIndex].finished) {
                    balls[ballIndex].shift(stepX, stepY, false);
                }
            }
            int extraIndex = extraCount;
            while (--extraIndex >= 0) {
                extras[extraIndex].shift(stepX, stepY, false);
            }
            Camera2.cueBody.set(balls[0].body.pos);
            break;
        }
        case 6:
        case 9:
            // Cue-ball placement. needsRefresh, set by a foul with balls left, runs Board.judge
            // once with Map.mirror. Outside mode 3, the right side skips placement and goes
            // straight to aiming.
            if (needsRefresh) {
                Board.judge(balls, Map.mirror);
                needsRefresh = false;
            }
            if (Board.rightTurn && mode != 3) {
                nextState = 2;
            } else {
                moveAim();
            }
            Board.legalContact = false;
            break;
        case 7:
            // Routing at match end: playMode 3 always takes 26, playModes 0, 1 and 4 take 26 only
            // when matchResult is 1, and every other case takes 31. Each path calls reset and
            // returns true.
            if (playMode == 1) {
                if (matchResult == 1) {
                    GameScreen2.changeState(16, 26);
                    reset();
                    return true;
                }
            } else if (playMode == 4) {
                if (matchResult == 1) {
                    // In playMode 4, result 1 raises GameScreen2's stage by one, capped at 3:
                    // stage 2 becomes 3, and 3 stays 3.
                    rank = GameScreen2.getStage();
                    int newRank = rank + 1;
                    if (newRank >= 3) {
                        newRank = 3;
                    }
                    rank = newRank;
                    GameScreen2.setStage(rank);
                    GameScreen2.changeState(16, 26);
                    reset();
                    return true;
                }
            } else if (playMode == 0) {
                if (matchResult == 1) {
                    GameScreen2.changeState(16, 26);
                    reset();
                    return true;
                }
            } else if (playMode == 3) {
                GameScreen2.changeState(16, 26);
                reset();
                return true;
            }
            GameScreen2.changeState(16, 31);
            reset();
            return true;
        case 10:
            // Spin cursor. Codes 1, 2, 4 and 8 move EffectFlags' cursor one step and copy its
            // position into the ball's spin; -17 or -16385 returns to aiming.
            switch (keyCode) {
            case -17:
            case -16385:
                EffectFlags.moveAway();
                nextState = 2;
                break;
            case 1:
            case 2:
            case 4:
            case 8: {
                int dirX = 0;
                int dirY = 0;
                switch (keyCode) {
                case 1:
                    dirX = -1;
                    break;
                case 2:
                    dirX = 1;
                    break;
                case 4:
                    dirY = -1;
                    break;
                case 8:
                    dirY = 1;
                    break;
                default:
                    break;
                }
                EffectFlags.moveCursor(dirX, dirY);
                Ball.setSpin(EffectFlags.getCursorX(), EffectFlags.getCursorY());
                break;
            }
            default:
                break;
            }
            if (keyCode < 0) {
                keyCode = 0;
            }
            break;
        default:
            break;
        }
        // Runs every frame whatever the state. It rebuilds the effect tuning from triggers, so a
        // trigger set or cleared earlier in the frame takes effect from here.
        EffectFlags.tick();
        if (triggers[5]) {
            maxSpeed = 9984;
            speedStep = 200;
        } else {
            maxSpeed = 2304;
            speedStep = 100;
        }
        if (triggers[4]) {
            moveAim();
        }
        if (triggers[7]) {
            chargeBase = 5;
            chargeLimit = 300;
        } else {
            chargeBase = 150;
            chargeLimit = 3000;
        }
        // queuedValues keeps the entries that are not -1, in slot order: {-1, 2, -1, 5} gives {2,
        // 5}. queuedCount is set back to 0 after sizing, so each frame counts afresh.
        for (int idx = 0; idx < queuedEvents.length; idx++) {
            if (queuedEvents[idx] != -1) {
                queuedCount++;
            }
        }
        if (queuedCount > 0) {
            queuedValues = new int[queuedCount];
            queuedCount = 0;
        } else {
            queuedValues = null;
        }
        if (queuedValues != null) {
            int count = 0;
            for (int idx = 0; idx < queuedEvents.length; idx++) {
                if (queuedEvents[idx] != -1) {
                    queuedValues[count++] = queuedEvents[idx];
                }
            }
        }
        if (ComboEffect.isActive()) {
            ComboEffect.tick();
        }
        if (ComboEffect.messages != null) {
            ComboEffect.updateMessage();
        }
        return false;
    }

    /**
     * Moves each active ball by one frame. For each ball with index below endIndex, it finds the
     * single cheapest event among other balls, kind 14 extras, round borders or wall bodies, and
     * pockets, then applies it. Candidates are tested in that order with a strict "<", so a later
     * kind replaces an earlier one only when it is strictly cheaper, and ties go to the earlier
     * one. Navigator.hitKind records the winning kind: 0 ball, 4 extra, 2 round border, 1 wall
     * segment, 5 wall point, 3 pocket, -1 nothing. It is reset to -1 after every ball so no result
     * carries over. All Board.ballTotal balls are collision candidates even when endIndex is 1.
     */
    private static void resolveCollisions(int startIndex, int endIndex, boolean doPlay) {
        // 对每颗运动中的球找出最近的碰撞对象（球、障碍物、边框、墙壁、球袋）并处理
        if (state == 6) {
            // The camera follows the cue ball during placement (state 6) and otherwise the pocket
            // of the last drop.
            Camera.centerOn(balls[0].body.pos, 4, false);
        } else if (targetIndex != -1) {
            Camera.centerOn(Map.pockets[targetIndex].body.pos, 4, false);
        }
        for (int i = 0; i < endIndex; i++) {
            Ball ball;
            // Pocketed and resting balls are not moved here; resting balls take part only as
            // targets.
            if ((ball = balls[i]).finished || !ball.inPlay) {
                continue;
            }
            int priority = Integer.MAX_VALUE;
            int victim = -1;
            int extraHit = -1;
            int pocketIndex = -1;
            // --- 其他球 ---
            for (int j = Board.ballTotal; --j >= 0; ) {
                if (i == j || balls[j].finished) {
                    continue;
                }
                int ballCost;
                if (balls[j].inPlay) {
                    // 对方也在运动：用相对速度计算
                    ballCost = Integer.MAX_VALUE;
                    int origDx = ball.body.dx;
                    int origDy = ball.body.dy;
                    int origPower = ball.body.power;

                    Body bodyA = ball.body;
                    Body bodyB = balls[j].body;
                    // Two rolling balls are tested by moving the first with its velocity relative
                    // to the second, as if the second stood still. The first body's velocity, next
                    // position and power are restored right after.
                    bodyA.dx -= bodyB.dx;
                    bodyA.dy -= bodyB.dy;
                    bodyA.next.x = bodyA.pos.x + bodyA.dx;
                    bodyA.next.y = bodyA.pos.y + bodyA.dy;
                    if (Navigator.getPathCost(ball, balls[j]) != Integer.MAX_VALUE) {
                        if (origPower != 0) {
                            // The cost is ball.body.power as getPathCost leaves it, scaled by 256
                            // over the original power: 300 after against 600 before gives 128. A
                            // zero original power leaves the cost at Integer.MAX_VALUE.
                            ballCost = (int) (((long) ball.body.power << 8) / origPower);
                        }
                    }
                    // 恢复速度
                    ball.body.dx = origDx;
                    ball.body.dy = origDy;
                    ball.body.next.x = ball.body.pos.x + origDx;
                    ball.body.next.y = ball.body.pos.y + origDy;
                    ball.body.power = origPower;
                } else {
                    ballCost = Navigator.getPathCost(ball, balls[j]);
                }
                if (ballCost < priority) {
                    priority = ballCost;
                    victim = j;
                }
            }
            // Ball contact is set as the default kind here. The extra, border, wall and pocket
            // checks below overwrite hitKind only when they beat this priority.
            if (victim != -1) {
                Navigator.hitKind = 0;
            }

            // --- 额外障碍物 ---
            for (int idx = extraCount; --idx >= 0; ) {
                if (extras[idx].dormant) {
                    continue;
                }
                if (extras[idx].kind == 14) {
                    int hitCost;
                    if ((hitCost = extras[idx].score(ball)) < priority) {
                        priority = hitCost;
                        extraHit = idx;
                    }
                } else {
                    extras[idx].apply(ball);
                }
            }
            if (extraHit != -1) {
                Navigator.hitKind = 4;
            }

            // --- 边框 ---
            int anchorIndex = 0;
            int bestBorder = Integer.MAX_VALUE;
            // Stage 7 tests a single round border and never tests walls. Stage 4 tests border 0
            // when the ball's next y is at least 1536 above that border's centre, and otherwise
            // tests border 1 if next y is at or below 1536 above border 1's centre. 1536 is 6 <<
            // 8, six pixels at render's scale. Other stages go straight to the walls.
            if (stage == 7) {
                int anchorCost;
                if ((anchorCost = Navigator.borderCost(ball, Map.borderCentres[0], Map.borderRadii[0])) < priority) {
                    priority = anchorCost;
                    Navigator.hitKind = 2;
                }
            } else {
                if (stage == 4) {
                    if (ball.body.next.y <= Map.borderCentres[0].y - 1536) {
                        bestBorder = Navigator.borderCost(ball, Map.borderCentres[0], Map.borderRadii[0]);
                    }
                    if (bestBorder == Integer.MAX_VALUE) {
                        if (ball.body.next.y >= Map.borderCentres[1].y - 1536) {
                            bestBorder = Navigator.borderCost(ball, Map.borderCentres[1], Map.borderRadii[1]);
                            anchorIndex = 1;
                        }
                    }
                }
                if (bestBorder < priority) {
                    priority = bestBorder;
                    Navigator.hitKind = 2;
                } else {
                    // --- 墙壁 ---
                    for (int w = 0; w < Map.wallBodies.length; w += 4) {
                        int wallHit;
                        // Walls are scanned in groups of four wall bodies, and a negative result
                        // means no hit in that group.
                        if ((wallHit = Navigator.scanSegment(Map.wallBodies, ball, w, w + 3, Map.wallMargin, true)) < 0) {
                            continue;
                        }
                        // A result above the wall count is a packed point hit: (wallHit >> 8) - 1
                        // is the wall body whose next point is struck, so 768 gives body 2. Any
                        // other result is a segment index. In both cases victim then holds a wall
                        // index, not a ball.
                        if (wallHit > Map.wallBodies.length) {
                            int wi = (wallHit >> 8) - 1;
                            ball.body.pos.directionTo(Map.wallBodies[wi].body.next, Navigator.tempVec2);
                            int pointCost;
                            if ((pointCost = Navigator.pointCost(ball, Navigator.tempVec2)) < priority) {
                                Navigator.hitKind = 5;
                                priority = pointCost;
                                victim = wi;
                            }
                        } else {
                            int segmentCost;
                            if ((segmentCost = Navigator.targetCost(ball, Map.wallBodies[wallHit])) < priority) {
                                Navigator.hitKind = 1;
                                priority = segmentCost;
                                victim = wallHit;
                            }
                        }
                    }
                }
            }

            // --- 球袋 ---
            int pocketHit = Map.pocketCount;
            // Pockets are tested from the last one down. The first pocket cheaper than priority
            // wins at once, even if a lower index would be cheaper still.
            while (--pocketHit >= 0) {
                int pocketCost;
                if ((pocketCost = Navigator.targetCost(ball, Map.pockets[pocketHit])) < priority) {
                    Navigator.hitKind = 3;
                    priority = pocketCost;
                    pocketIndex = pocketHit;
                    break;
                }
            }

            if (doPlay) {
                // The cue ball's velocity is copied into spinBody only once per spun stretch,
                // at its first event. spinActive blocks further copies until spinSteps reaches
                // 0.
                if (i == 0 && Navigator.hitKind != -1 && !Ball.spinActive) {
                    Ball.spinActive = true;
                    Ball.spinBody.copyFrom(ball.body);
                }
                switch (Navigator.hitKind) {
                case 0: { // 球与球碰撞
                    // In Board.mode 2, every ball contact is checked with isLegalHit, not just the
                    // first.
                    if (Board.mode == 2 && !Board.isLegalHit(ball, balls[victim])) {
                        subState = 6;
                    }
                    // Only the first contact of a shot decides legalContact, through isBlocked. The
                    // assignment inside the condition sets legalContact, and when it comes out false
                    // the shot becomes a foul (subState 6).
                    if (!collided) {
                        collided = true;
                        if (!(Board.legalContact = !Board.isBlocked(victim))) {
                            subState = 6;
                        }
                    }
                    // Against a resting target, the moving ball first goes through
                    // moveToShare(priority) before the bounce is solved.
                    if (!balls[victim].inPlay) {
                        ball.moveToShare(priority);
                    }
                    Navigator.collide(ball, balls[victim], 0);
                    // After the bounce, both velocities are scaled by 256 over Map.speedDiv: dx
                    // 1000 with speedDiv 320 becomes 800, and speedDiv 256 leaves it unchanged.
                    // power is then recomputed from the new velocity.
                    ball.body.dx = (ball.body.dx << 8) / Map.speedDiv;
                    ball.body.dy = (ball.body.dy << 8) / Map.speedDiv;
                    ball.body.power = ball.body.getSpeed();
                    balls[victim].body.dx = (balls[victim].body.dx << 8) / Map.speedDiv;
                    balls[victim].body.dy = (balls[victim].body.dy << 8) / Map.speedDiv;
                    balls[victim].body.power = balls[victim].body.getSpeed();
                    // A struck ball that now moves is added to the in-play count, and so is the
                    // mover if it had been at rest.
                    if (balls[victim].body.power != 0 && !balls[victim].inPlay) {
                        balls[victim].inPlay = true;
                        activeCount++;
                    }
                    if (ball.body.power != 0 && !ball.inPlay) {
                        ball.inPlay = true;
                        activeCount++;
                    }
                    Board.hitFlag = true;
                    break;
                }
                case 1:
                case 5:
                    ball.moveToShare(priority);
                    Navigator.reflect(ball, Map.wallBodies[victim], Navigator.hitKind);
                    break;
                case 2:
                    ball.moveToShare(priority);
                    Map.scratchPath.copy(Map.borderCentres[anchorIndex], ball.body.pos, Map.borderRadii[anchorIndex]);
                    Navigator.reflectEdge(ball, Map.scratchPath, 1);
                    break;
                case 3: {
                    // 进球
                    targetIndex = pocketIndex;
                    // A pocketed ball leaves play and the table. ballCount counts only balls other
                    // than the cue ball.
                    if (ball.inPlay) {
                        ball.inPlay = false;
                        activeCount--;
                    }
                    ball.finished = true;
                    if (i != 0) {
                        ballCount--;
                    }
                    if (i == 0) {
                        // 主球落袋
                        subState = 6;
                        ball.pocket(pocketIndex, false, -1);
                        break;
                    }
                    // In Board.mode 1, pocketing ball 8 is a foul unless the shooting side's rule
                    // value is 8.
                    if (i == 8 && Board.mode == 1
                            && (Board.leftRule != 8 && !Board.rightTurn || Board.rightRule != 8 && Board.rightTurn)) {
                        subState = 6;
                    }
                    if (Board.mode == 2 && !Board.isLegalPocket(i, balls)) {
                        subState = 6;
                    }
                    if (Board.recordPots) {
                        Board.markPot(i);
                    }
                    // In Board.mode 0, a pot after an illegal first contact is marked in
                    // Board.pocketed and scores nothing, skipping the pot accounting below.
                    if (subState == 6 && Board.mode == 0 && !Board.legalContact) {
                        Board.pocketed[i] = true;
                        ball.pocket(pocketIndex, false, -1);
                        break;
                    }
                    boolean legal = Board.isLegalPocket(i, balls);
                    if (!Board.legalPot) {
                        Board.legalPot = legal;
                    }
                    Board.anyPot = true;
                    int potsBefore = Shot.turnPots;
                    Shot.countPot(Board.rightTurn);
                    // pocketGain is -1 for an illegal pocket, and also for a legal one made by the
                    // right side outside mode 3. Otherwise it is the number of pots countPot
                    // added. For example, turnPots going from 2 to 3 gives 1. In mode 3 a legal
                    // pocket gives 0.
                    int pocketGain = legal ? 0 : -1;
                    if (legal && mode != 3) {
                        pocketGain = Board.rightTurn ? -1 : Shot.turnPots - potsBefore;
                    }
                    ball.pocket(pocketIndex, Board.mode != 2, pocketGain);
                    break;
                }
                case 4:
                    ball.moveToShare(priority);
                    extras[extraHit].apply(ball);
                    break;
                default:
                    // With no event the ball simply travels. Key-driven shots rolling faster than
                    // a third of maxSpeed (768 by default) leave particles.
                    if ((!Board.rightTurn || mode == 3) && ball.body.power > maxSpeed / 3) {
                        ComboEffect.spawnParticle(ball, 0, 0);
                    }
                    if (i == 0 && Ball.spinActive) {
                        // While spinning, the cue ball is pushed along spinBody by spinSteps/300
                        // of its velocity each frame, as long as its |dx+dy| is below spinBody's.
                        // spinSteps then steps one unit toward 0. For example, spinSteps 30
                        // (full top spin) with spinBody.dx 600 adds 60 to dx.
                        if (Ball.spinSteps != 0
                                && Math.abs(ball.body.dx + ball.body.dy) < Math.abs(Ball.spinBody.dx + Ball.spinBody.dy)) {
                            int dir = Ball.spinSteps > 0 ? 1 : -1;
                            ball.body.addVelocity(Ball.spinBody.dx * Ball.spinSteps / 300, Ball.spinBody.dy * Ball.spinSteps / 300);
                            Ball.spinSteps -= dir;
                        }
                        if (Ball.spinSteps == 0) {
                            Ball.spinActive = false;
                        }
                        ball.update();
                    } else {
                        ball.update();
                    }
                    break;
                }
                if (i == 0 && Navigator.hitKind != -1) {
                    ball.setAiming(false);
                }
                // A spun cue ball stays in play even at power 0 until the spin runs out, so
                // state 1 cannot end during the spin.
                if (ball.body.power == 0 && ball.inPlay && (i != 0 || !Ball.spinActive)) {
                    ball.inPlay = false;
                    activeCount--;
                }
            } else {
                // Without doPlay, no ball is moved. Any finite cost stops the ball with nudge(0,
                // 0) and takes it out of play; otherwise deactivate is called.
                if (priority < Integer.MAX_VALUE) {
                    ball.nudge(0, 0);
                    ball.inPlay = false;
                } else {
                    ball.deactivate();
                }
            }
            Navigator.hitKind = -1;
        }
    }

    /**
     * Copies the requested state and clears the request to -1, so a second call with no new
     * request sets state to -1.
     */
    public static final void applyNextState() {
        state = nextState;
        nextState = -1;
    }

    /**
     * Moves the cue ball during placement, called from states 6 and 9 or while trigger 4 is set.
     * It then runs resolveCollisions on the cue ball alone with doPlay false.
     */
    private static final void moveAim() {
        // Holding a direction raises moveSpeed by 32 per frame up to 1280, which is reached after
        // 40 frames. Any negative code in the list below drops it to 0 and stops the nudge.
        if ((keyCode == 4 || keyCode == 8 || keyCode == 1 || keyCode == 2) && (moveSpeed += 32) > 1280) {
            moveSpeed -= 32;
        }
        switch (keyCode) {
        // Code -17 ends placement and aims from the new cue-ball spot. It also ends trigger 4 and
        // clears its queue slot 1.
        case -17:
            nextState = 2;
            Camera2.cueBody.set(balls[0].body.pos);
            Camera2.follow(balls);
            if (triggers[4]) {
                triggers[4] = false;
                queuedEvents[1] = -1;
            }
            break;
        case -9:
        case -5:
        case -3:
        case -2:
            balls[0].nudge(0, 0);
            moveSpeed = 0;
            break;
        case 1://left
            balls[0].nudge(-moveSpeed, 0);
            Ball.keyHold = 0;
            break;
        case 2://right
            balls[0].nudge(moveSpeed, 0);
            Ball.keyHold = 0;
            break;
        case 4://up
            balls[0].nudge(0, -moveSpeed);
            Ball.keyHold = 0;
            break;
        case 8://down
            balls[0].nudge(0, moveSpeed);
            Ball.keyHold = 0;
            break;
        default:
            break;
        }
        updateShowNumbers();
        if (keyCode < 0) {
            keyCode = 0;
        }
        resolveCollisions(0, 1, false);
    }

    /**
     * Ball numbers show only on frames whose current key code is 2048.
     */
    private static final void updateShowNumbers() {
        switch (keyCode) {
        case 2048:
            showNumbers = true;
            break;
        default:
            showNumbers = false;
            break;
        }
    }

    /**
     * Draws one frame: the table, balls and extras first, then the cue stick, ball numbers and
     * HUD, then skill icons and counters on top. Each call also advances the shake, the pocket
     * drops and the icon carousel.
     */
    public static void render(Graphics gfx, Image rivalAvatar, Image playerAvatar, Image titlePlate) {
        int screenW = GameScreen2.screenWidth;
        int screenH = GameScreen2.screenHeight;
        if (state >= 0 && state <= 7) {
            gfx.setColor(0);
            gfx.fillRect(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        }
        if (ComboEffect.shakePhase != -4) {
            ComboEffect.updateShake();
        }
        // While ghost is active, the table image is not drawn. Extras flagged drawFirst are drawn
        // under the balls and the rest over them.
        if (!ghostActive) {
            Map.draw(gfx);
        }
        for (int i = extraCount; --i >= 0; ) {
            if (extras[i].drawFirst) {
                extras[i].draw(gfx);
            }
        }
        for (int i = balls.length; --i >= 0; ) {
            if (!balls[i].finished) {
                balls[i].draw(gfx);
            } else if (balls[i].dropPocket != -1) {
                // 落袋动画
                Ball ball = balls[i];
                // Pocket animation: dropFrame counts frames, and at 6 the ball is parked and
                // dropPocket is set to -1. That frees state 3 to continue.
                ball.dropFrame++;
                if (ball.dropFrame <= 0) {
                    ball.reset();
                    ball.draw(gfx);
                }
                if (ball.dropFrame >= 6) {
                    ball.nudge(0, 0);
                    ball.dropFrame = 0;
                    ball.dropPocket = -1;
                    ball.dropGain = 0;
                } else {
                    ball.draw(gfx);
                    if (ball.dropGain != -1) {
                        ComboEffect.spawnParticle(ball, 6, 5);
                    }
                }
            }
        }

        gfx.setClip(0, 0, screenW, screenH);
        for (int i = extraCount; --i >= 0;) {
            if (!extras[i].drawFirst) {
                extras[i].draw(gfx);
            }
        }

        // 绘制球杆（瞄准阶段和出杆阶段）
        boolean drawStick = false;
        // The stick shows while aiming on a key-driven turn, during the stroke and in the spin
        // cursor, but not while trigger 4 puts placement on the keys. On the left side's turn the
        // aim line is left out while the aim guide is active.
        if ((state == 2 && (!Board.rightTurn || mode == 3)
                || state == 4 || state == 10) && Camera2.cueBody != null && !triggers[4]) {
            drawStick = true;
            if (!aimGuideActive || Board.rightTurn) {
                Camera2.drawAimLine(gfx);
            }
        }

        if ((!Board.rightTurn || mode == 3) && (state == 2 || state == 6)) {
            Board.draw(balls, gfx);
        }
        if (drawStick) {
            // The pull-back drawn is chargeLevel / 64: 2304 draws 36 and 4500 draws 70.
            Camera2.drawStick(gfx, chargeLevel >> 6);
        }
        gfx.setClip(0, 0, screenW, screenH);
        // 显示球号
        if (showNumbers) {
            // nb is raised to 16 and capped at balls.length. Each number is a 7-pixel cell of the
            // Ball.numberImage strip, cell k - 1 for ball k, clipped to a 7×6 box near the ball's
            // centre. Anchor 20 is TOP|LEFT.
            int nb = Board.ballTotal;
            if (nb < 16) nb = 16;
            if (nb > balls.length) nb = balls.length;
            for (int k = 1; k < nb; k++) {
                if (!balls[k].finished) {
                    Point pos = balls[k].body.pos;
                    int cx = (pos.x >> 8) - 3;
                    int cy = (pos.y >> 8) - 3;
                    gfx.setClip(cx, cy, 7, 6);
                    gfx.drawImage(Ball.numberImage, cx - (k - 1) * 7, cy, 20);
                }
            }
        }
        EffectFlags.drawHud(gfx, power, state, hudParam, charge, titlePlate);

        if (playMode != 3 && playMode != 2) {
            if (state != 7) {
                int hudHeight;
                if (rivalAvatar == null) {
                    hudHeight = 72;
                } else {
                    hudHeight = rivalAvatar.getHeight();
                }
                // The condition matches key 128 in state 2. The button sits 12 to the right of
                // EffectFlags' centre and below half the rival avatar's height, which counts as 72
                // when the avatar is null.
                if (state == 2 && GameScreen2.getPlayer(0).hasSkills()
                        && GameScreen2.rewardCount < 3
                        && GameScreen2.rewardCount < GameScreen2.getPlayer(0).getMaxShots()
                        && playMode != 3 && playMode != 2) {
                    gfx.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
                    skipButton.setPosition(EffectFlags.getCenterX() + 12, GameScreen2.centerY + (hudHeight >> 1) + 8);
                    skipButton.setFrame(0);
                    skipButton.update();
                    skipButton.draw(gfx);
                }
            }

            // 轮播已获得的技能图标
            if (queuedValues != null) {
                // Icons advance every 9 rendered frames, and the index wraps if the queue has
                // shrunk. Each value picks a 13-pixel cell of skillTitleImage, so {2, 5} shows
                // cell 2 and then cell 5.
                if (iconIndex >= queuedValues.length) {
                    iconIndex = 0;
                }
                gfx.setClip(EffectFlags.getCenterX() + 6, 25, 13, 13);
                gfx.drawImage(skillTitleImage, EffectFlags.getCenterX() + 6 - queuedValues[iconIndex] * 13, 25, 20);
                animTick++;
                if (animTick % 9 == 0) {
                    iconIndex++;
                }
            }
        }

        if (ComboEffect.isActive()) {
            ComboEffect.render(gfx);
        }

        if (playMode == 1) {
            if (powerShotActive) {
                // Anchor 36 is BOTTOM|LEFT, so the image's bottom sits 13 pixels below the clip
                // top and the 13×13 clip shows one cell.
                gfx.setClip(
                    EffectFlags.getRightEdge() - 13 - 11 + 6,
                    GameScreen2.screenHeight - 21 - 13 - 13,
                    13, 13);
                gfx.drawImage(skillTitleImage,
                    EffectFlags.getRightEdge() - 13 - 11 + 6,
                    GameScreen2.screenHeight - 21 - 13,
                    36);
            } else if (aimGuideActive) {
                if (aiSkillTitleImage == null) {
                    aiSkillTitleImage = ImageLoader.load("/hud/AISkillTitle");
                }
                gfx.setClip(
                    EffectFlags.getRightEdge() - 17 - 6 + 6,
                    GameScreen2.screenHeight - 10 - 17 - 17,
                    17, 17);
                gfx.drawImage(aiSkillTitleImage,
                    EffectFlags.getRightEdge() - 17 - 6 + 6,
                    GameScreen2.screenHeight - 10 - 17,
                    36);
            } else if (mistActive) {
                if (aiSkillTitleImage == null) {
                    aiSkillTitleImage = ImageLoader.load("/hud/AISkillTitle");
                }
                if (redMistImage == null) {
                    redMistImage = ImageLoader.load("/skill/redMist");
                }
                // Anchor 3 is HCENTER|VCENTER, so the red mist image is centred on the screen
                // centre.
                gfx.drawImage(redMistImage,
                    GameScreen2.centerX, GameScreen2.centerY,
                    3);
                gfx.setClip(
                    EffectFlags.getRightEdge() - 17 - 6 + 6,
                    GameScreen2.screenHeight - 10 - 17 - 17,
                    17, 17);
                // The mist icon, like the ghost icon below, reuses the aim guide's clip box but
                // shifts the strip left by 17 or 34 pixels, showing its second or third 17-pixel
                // cell.
                gfx.drawImage(aiSkillTitleImage,
                    EffectFlags.getRightEdge() - 17 - 6 - 17 + 6,
                    GameScreen2.screenHeight - 10 - 17,
                    36);
            } else if (ghostActive) {
                if (aiSkillTitleImage == null) {
                    aiSkillTitleImage = ImageLoader.load("/hud/AISkillTitle");
                }
                gfx.setClip(
                    EffectFlags.getRightEdge() - 17 - 6 + 6,
                    GameScreen2.screenHeight - 10 - 17 - 17,
                    17, 17);
                gfx.drawImage(aiSkillTitleImage,
                    EffectFlags.getRightEdge() - 17 - 6 - 34 + 6,
                    GameScreen2.screenHeight - 10 - 17,
                    36);
            }
            gfx.setColor(0xFFEEEF);
            // The banner's count comes from GameScreen2.stageSizes at countUnlocked and is drawn
            // with anchor 17, TOP|HCENTER.
            if (showWinBanner) {
                GameScreen2.drawButtons(gfx, 10, GameScreen2.centerY,
                    GameScreen2.screenWidth - 20, ImageLoader.buttonImage.getHeight() + 6);
                gfx.setClip(10, GameScreen2.centerY,
                    GameScreen2.screenWidth - 20, ImageLoader.buttonImage.getHeight() + 6);
                String winText = "连赢" + GameScreen2.stageSizes[GameScreen2.countUnlocked()] + "局方可晋级";
                gfx.drawString(winText, GameScreen2.centerX, GameScreen2.centerY + 2, 17);
            }

            // 右上角局数
            gfx.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
            // Anchor 24 is top-right. stageProgress is 0-based, so 1 is added for display.
            gfx.setColor(0xFFFFFF);
            int hudX = GameScreen2.screenWidth - 4;
            int hudTop = 5;
            // The round counter is stacked vertically, each line one button height plus 5 pixels
            // below the last.
            gfx.drawString("第", hudX, hudTop, 24);
            hudTop += ImageLoader.buttonImage.getHeight() + 5;
            gfx.drawString(GameScreen2.stageProgress + 1 + "", hudX - 1, hudTop, 24);
            hudTop += ImageLoader.buttonImage.getHeight() + 5;
            gfx.drawString("局", hudX, hudTop, 24);

            gfx.setClip(0, 0, GameScreen2.screenWidth, GameScreen2.screenHeight);
        }

        // Navigation buttons are hidden at match end and while exiting.
        if (state != 7 && !exiting) {
            GameScreen2.drawNavButtons(gfx, -1, 2, 0);
        }
    }

    /**
     * HUD offset: 20 while the HUD shows, 0 once hudHidden is set.
     */
    public static int getHudOffset() {
        int offset;
        if (!hudHidden) {
            offset = 20;
        } else {
            offset = 0;
        }
        return offset;
    }

    public static Image getSkillNumImage() {
        return skillNumImage;
    }

    /**
     * Each call runs one load phase. Later phases use earlier results: phases 7 and 13 need the
     * balls from phase 4 and the map from phase 2, and phase 13 finally requests state 0.
     */
    public static void enterPhase(int phase) {
        int screenW = GameScreen2.screenWidth;
        int screenH = GameScreen2.screenHeight;
        if (phase == 0) {
            return;
        }
        if (phase == 1) {
            // Phase 1 loads each skill image only if it is still null and clears the icon queue.
            // playModes 2 and 3 skip that, but every mode gets the win banner.
            if (playMode == 3 || playMode == 2) {
                // 此模式不加载技能图像
            } else {
                if (skillTipsImage == null) {
                    skillTipsImage = ImageLoader.load("/hud/skillTips");
                }
                if (skillTitleImage == null) {
                    skillTitleImage = ImageLoader.load("/hud/playerSkillTitle");
                }
                if (skillNumImage == null) {
                    skillNumImage = ImageLoader.load("/hud/skillTipsNum");
                }
                if (skipButton == null) {
                    skipButton = new Button("/hud/button.sprite", "/hud/button.png");
                    skipButton.setActive(true);
                }
                for (int idx = 0; idx < queuedEvents.length; idx++) {
                    queuedEvents[idx] = -1;
                }
                queuedValues = null;
                iconIndex = 0;
                queuedCount = 0;
                animTick = 0;
            }
            showWinBanner = true;
        } else {
            if (phase == 2) {
                Map.setMap(stage);
                // '-' binds before '>>', so each argument is half the difference between screen
                // and map size: a 240-wide screen and a 200-wide map give 20.
                Map.setPosition(screenW - Map.width >> 1, screenH - Map.height >> 1);
            } else if (phase == 3) {
                Board.place(sceneId);
                activeCount = 0;
            } else if (phase == 4) {
                // Each image load is wrapped on its own, so a failed load leaves only that field
                // unassigned and the phase carries on.
                try {
                    Ball.ringImage = ImageLoader.load("/ball/ring");
                } catch (Exception ex) {
                }
                try {
                    ImageLoader.load("/ball/ballshadow");
                } catch (Exception ex) {
                }
                // spinBody is created here because resolveCollisions copies the cue ball's body
                // into it at the start of a spun stretch.
                Ball.spinBody = new Body();
                Ball.shineImages = new Image[2];
                try {
                    Ball.shineImages[0] = ImageLoader.load("/ball/ballshine0");
                    Ball.shineImages[1] = ImageLoader.load("/ball/ballshine1");
                } catch (Exception ex) {
                }
                try {
                    Ball.numberImage = ImageLoader.load("/ball/numbers");
                } catch (Exception ex) {
                }
                balls = Board.createBalls(Map.mirror);
                ballCount = Board.ballTotal;
            } else if (phase == 5) {
                // Stages 0 to 3 each play their own track, and other stages play none.
                switch (stage) {
                case 0:
                    Music.playTrack(0);
                    break;
                case 1:
                    Music.playTrack(1);
                    break;
                case 2:
                    Music.playTrack(2);
                    break;
                case 3:
                    Music.playTrack(3);
                    break;
                default:
                    break;
                }
            } else if (phase == 6) {
                Camera.bouncedX = false;
                Camera.bouncedY = false;
                Camera.bouncingX = false;
                Camera.bouncingY = false;
                Camera.moveState = 0;
                Camera.minX = 0;
                Camera.maxY = 0;
            } else if (phase == 7) {
                // The opening aim is the direction between ball 1 and the cue ball as directionTo
                // computes it, normalized and set to speed 5.
                balls[1].body.pos.directionTo(balls[0].body.pos, Navigator.tempVec);
                Navigator.tempVec.normalize();
                Navigator.tempVec.setSpeed(5, false);
                Camera2.follow(Navigator.tempVec);
            } else if (phase == 8) {
                Shot.reset();
                ComboEffect.reset();
                targetIndex = -1;
                showNumbers = false;
            } else if (phase == 9) {
                // Per-match turn flags: introPending gives one spare frame before state 7, and
                // clearing skipRolled reopens the mode 1 skip.
                leftComboPending = false;
                rightComboPending = false;
                lastRightTurn = false;
                introPending = true;
                skipRolled = false;
                needsRefresh = false;
                int idx = actionSlots.length;
                while (--idx >= 0) {
                    actionSlots[idx] = -1;
                }
            } else if (phase == 10) {
                EffectFlags.init(stage);
            } else if (phase == 11) {
            } else if (phase == 12) {
            } else if (phase == 13) {
                extraCount = 0;
                extras = null;
                // In playMode 2, levelId picks a set of rows. Each row is {ball index, x, y}, with
                // x and y relative to the map origin, and the named balls are put back on the
                // table. A levelId outside 0 to 7 throws inside the try and is caught, leaving the
                // balls as Board placed them.
                if (playMode == 2) {
                    int savedLevel = levelId;
                    try {
                        int[][][] layouts = new int[][][] {
                            { { 0, 43, 46 }, { 2, 17, 18 }, { 6, 76, 84 } },
                            { { 0, 16, 117 }, { 5, 77, 105 } },
                            { { 0, 43, 117 }, { 7, 17, 154 }, { 1, 78, 18 } },
                            { { 0, 64, 77 }, { 3, 18, 147 }, { 4, 18, 87 } },
                            { { 0, 43, 117 }, { 6, 35, 38 }, { 8, 43, 36 } },
                            { { 0, 15, 82 }, { 1, 39, 77 }, { 3, 39, 87 }, { 6, 66, 82 } },
                            { { 0, 14, 130 }, { 2, 55, 40 }, { 8, 45, 82 } },
                            { { 0, 15, 82 }, { 1, 39, 77 }, { 3, 39, 87 }, { 2, 29, 82 } }
                        };
                        int count = layouts[savedLevel].length;
                        for (int i = 0; i < count; i++) {
                            int bi = layouts[savedLevel][i][0];
                            int px = layouts[savedLevel][i][1];
                            int py = layouts[savedLevel][i][2];
                            balls[bi].finished = false;
                            Body body = balls[bi].body;
                            // '+' binds before '<<', so x 43 with originX 20 gives 63 << 8 =
                            // 16128. next is the position plus the current velocity.
                            int bx = px + Map.originX << 8;
                            int by = py + Map.originY << 8;
                            body.pos.x = bx;
                            body.pos.y = by;
                            body.next.x = bx;
                            body.next.y = by;
                            body.next.x += body.dx;
                            body.next.y += body.dy;
                        }
                        extraCount = 0;
                        extras = new Opponent[0];
                    } catch (Exception ex) {
                    }
                }
                // rivalLevel becomes the aim error that state 2 passes to MoveSolver for the
                // opponent's shots.
                aimInaccuracy = rivalLevel;
                // Modes 2 and 3 with levelId -1 get one awake extra of kind 14, 18 or 20, chosen
                // by Geometry.random(3), placed for the stage and bound to slot 12, 19 or 22. Kind
                // 14 competes for collision events; the other kinds act through apply every frame.
                if ((mode == 2 || mode == 3) && levelId == -1) {
                    extraCount = 1;
                    extras = new Opponent[1];
                    int kind = -1;
                    int slot = 0;
                    while (kind == -1) {
                        switch (kind = Geometry.random(3)) {
                        case 0:
                            kind = 14;
                            slot = 12;
                            break;
                        case 1:
                            kind = 18;
                            slot = 19;
                            break;
                        case 2:
                            kind = 20;
                            slot = 22;
                            break;
                        default:
                            break;
                        }
                    }
                    extras[0] = new Opponent(new Point(-100, -100, false), kind);
                    extras[0].place(stage, 0);
                    extras[0].dormant = false;
                    Slots.place(slot, extras[0]);
                }
                keyCode = 0;
                if (mode == 1) {
                    firstTurn = true;
                }
                // Together with nextState 0, the route choice -1 starts the opening tour once
                // applyNextState runs.
                tourPoint = -1;
                stillFrames = 0;
                nextState = 0;
            }
        }
    }

    /**
     * Releases match data and images and clears every trigger. state and subState become -1, so no
     * state branch runs until enterPhase requests state 0 again.
     */
    public static void reset() {
        Board.reset();
        Map.reset();
        Ball.ringImage = null;
        Ball.spinBody = null;
        Ball.shineImages = null;
        Ball.numberImage = null;
        if (Music.clips != null) {
            for (int i = 0; i < Music.clips.length; i++) {
                if (Music.clips[i] != null) {
                    Music.clips[i] = null;
                }
            }
        }
        EffectFlags.reset();
        balls = null;
        extras = null;
        Opponent.resetAll();
        for (int i = 0; i < triggers.length; i++) {
            triggers[i] = false;
        }
        skillTipsImage = null;
        skillNumImage = null;
        skipButton = null;
        skillTitleImage = null;
        aiSkillTitleImage = null;
        redMistImage = null;

        hudHidden = false;
        state = -1;
        subState = -1;
    }

    /**
     * Stores match settings for enterPhase and the state machine: sceneId for phase 3, levelId and
     * rivalLevel for phase 13, and playMode and mode for the whole match. stage is set back to 0.
     */
    public static void configure(int sceneId, int option, int levelId, int playMode, int mode, int hudParam, int rivalLevel) {
        GameScreen.sceneId = sceneId;
        GameScreen.stage = 0;
        GameScreen.levelId = levelId;
        GameScreen.playMode = playMode;
        GameScreen.mode = mode;
        GameScreen.hudParam = hudParam;
        GameScreen.rivalLevel = rivalLevel;
    }

    public static int getStage() {
        return stage;
    }

    public static int getPlayMode() {
        return playMode;
    }

    // Load phases run 0..13 (see enterPhase).
    public static int getLoadSteps() {
        return 14;
    }
}
