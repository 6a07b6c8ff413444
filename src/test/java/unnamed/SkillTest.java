package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

public class SkillTest {

    // A story match on the real game loop, with the held skills given.
    static void match(int[] skills) throws Exception {
        Host.start();
        if (Host.state() < 7) {
            Host.await(7, 8, 20000L);
        }
        Host.set("paused", Boolean.TRUE);
        Host.waitFrames(2);
        GameScreen2.changeState(7, 8);
        GameScreen2.selectedPlayer = 1;
        Table.start(1, 1, 1, 2);
        GameScreen2.getPlayer(0).skills = skills;
        Method m = GameScreen2.class.getDeclaredMethod("loadBattleImages", new Class[0]);
        m.setAccessible(true);
        m.invoke(Host.screen, new Object[0]);
        MenuTest.call("setScene", 16, 20);
        GameScreen2.changeState(16, 20);
        Host.set("paused", Boolean.FALSE);
        Host.key(Host.FIRE);
    }

    // Uses the held skill at index (on the skill screen) and hands the match to Table.
    static void use(int index) throws Exception {
        Host.key('1');
        Host.await(16, 30, 1000L);
        for (int i = 0; i < index; i++) {
            Host.key(Host.RIGHT);
        }
        Host.key(Host.FIRE);
        Host.await(16, 20, 1000L);
        Host.set("paused", Boolean.TRUE);
        Host.waitFrames(2);
    }

    static Object hud() throws Exception {
        return Table.field("queuedValues").get(null);
    }

    static int top() throws Exception {
        int top = 0;
        for (int i = 0; i < 60; i++) {
            Table.frame(Table.FIRE);
            top = Math.max(top, Table.field("power").getInt(null));
        }
        return top;
    }

    static void opp(int cleared, int[] skills) throws Exception {
        GameScreen2.unlocked = new boolean[10];
        for (int i = 0; i < cleared; i++) GameScreen2.unlocked[i] = true;
        match(skills);
        Host.set("paused", Boolean.TRUE);
        Host.waitFrames(2);
        int[][] spots = new int[11][];
        spots[0] = new int[] {0, 40, 40};
        spots[1] = new int[] {2, 30, 30};
        for (int i = 2; i < 11; i++) spots[i] = new int[] {i + 1, 8 * i, 150};
        Table.layout(spots);
        Shot.ballsLeft = 3;
        Table.shoot(16, 16, 10);
        Table.until(0, 2);
        System.err.println("c" + cleared + " turn " + Board.rightTurn + " ready " + GameScreen.wideShotReady + GameScreen.multiShotReady + GameScreen.slowMoReady + GameScreen.freezeReady + " bl " + Shot.ballsLeft + " bc " + GameScreen.ballCount);
        Table.shoot(70, 100, 2);
        Table.until(0, 2);
        System.err.println("turn " + Board.rightTurn + " gs2 " + Host.state() + "/" + Host.subState() + " skip " + GameScreen2.skipMode + " exiting " + GameScreen.exiting);
        Host.set("paused", Boolean.FALSE);
        Host.waitFrames(3);
        Host.key(Host.FIRE);
        Host.await(16, 20, 1000L);
        Host.set("paused", Boolean.TRUE);
        Host.waitFrames(2);
        System.err.println("active " + GameScreen.powerShotActive + GameScreen.aimGuideActive + GameScreen.mistActive + GameScreen.ghostActive + " rc " + GameScreen2.rewardCount);
        Table.until(0, 1);
        Body c = GameScreen.balls[0].body;
        System.err.println("speed " + Math.hypot(c.dx, c.dy) + " active " + GameScreen.powerShotActive + GameScreen.aimGuideActive + GameScreen.mistActive + GameScreen.ghostActive);
    }

    @Test
    public void opps() throws Exception {
        opp(0, new int[] {-1, -1, -1, -1});
        opp(3, new int[] {5, 4, -1, -1});
        opp(7, new int[] {5, 4, 7, 2});
        opp(9, new int[] {5, 4, 7, 2});
    }

    @Test
    public void power() throws Exception {
        match(new int[] {5, 4, 7, 2});
        use(0);
        System.err.println("hud " + java.util.Arrays.toString((int[]) hud()) + " top " + top());
        Table.frame(~Table.FIRE);
        Table.until(0, 3);
        Table.until(0, 2);
        System.err.println("hud " + hud() + " t5 " + GameScreen.triggers[5] + " turn " + Board.rightTurn + " gs " + Table.state());
        if (Board.rightTurn) { Table.until(0, 3); Table.until(0, 2); }
        System.err.println("top " + top());
    }

    @Test
    public void weak() throws Exception {
        match(new int[] {5, 4, 7, 2});
        use(2);
        System.err.println("hud " + java.util.Arrays.toString((int[]) hud()));
        Table.layout(new int[][] { { 0, 48, 125 }, { 1, 20, 60 }, { 2, 70, 60 } });
        Table.shoot(10, 125, 3);
        Table.until(0, 2);
        System.err.println("turn " + Board.rightTurn);
        Table.until(0, 1);
        Body c = GameScreen.balls[0].body;
        System.err.println("speed " + Math.hypot(c.dx, c.dy) + " t7 " + GameScreen.triggers[7] + " hud " + hud());
    }

    @Test
    public void explore() throws Exception {
        match(new int[] {5, 4, 7, 2});
        System.err.println("state " + Host.state() + "/" + Host.subState() + " gs " + Table.state());
        Host.key('1');
        System.err.println("state " + Host.state() + "/" + Host.subState() + " gs " + Table.state());
        Host.key(Host.RIGHT);
        System.err.println("idx " + MenuTest.field("skillIndex"));
        Host.key(Host.LEFT);
        Host.key(Host.LEFT);
        System.err.println("idx " + MenuTest.field("skillIndex"));
        Host.key(Host.FIRE);
        Host.waitFrames(3);
        System.err.println("state " + Host.state() + "/" + Host.subState() + " gs " + Table.state() + " trig2 " + GameScreen.triggers[2] + " q " + java.util.Arrays.toString(GameScreen.queuedEvents) + " slots " + java.util.Arrays.toString((int[]) Host.get("skillSlots")) + " rc " + GameScreen2.rewardCount);
    }
}
