/**
 * Static glue that moves the casino between the lobby, the dealer and the game screens by calling
 * the shared Casino and MainScreen in a set order. setGame and setView must run before the
 * transition methods, because those methods dereference both fields. MainScreen.state is expected
 * to be 10, 20, 30 or 40. It selects the overlay page in resumeTable and the Localizer key for the
 * rules and hint marquees.
 */
public final class GameFlow {
   protected static Casino game;
   protected static MainScreen view;

   public static final void setGame(Casino game) {
      GameFlow.game = game;
   }

   public static final void setView(MainScreen view) {
      GameFlow.view = view;
   }

   public static final void startLobby() {
      // The page screen closes before the lobby restarts, and the view switches to state 0 last.
      game.closePageScreen();
      game.restartLobby();
      view.switchState(0);
   }

   public static final void openDealer(int reason) {
      // The table closes and the overlay hides before page 20 is opened and shown. The view opens
      // the dealer last and receives reason unchanged.
      view.closeTable();
      game.hideOverlay();
      game.pageScreen.openPage(20);
      game.showPageScreen();
      game.activateLobby();
      view.openDealer(reason);
   }

   public static final void resumeTable() {
      int page = 0;
      // States 20 and 30 share overlay page 6. Any other state leaves page 0.
      switch(MainScreen.state) {
      case 10:
         page = 5;
         break;
      case 20:
         page = 6;
         break;
      case 30:
         page = 6;
         break;
      case 40:
         page = 8;
      }

      // The menu flag is cleared before the overlay for the chosen page is reopened and the lobby
      // is activated.
      InGameHud.menuOpen = false;
      game.openOverlay(page);
      game.activateLobby();
   }

   public static final void openSlots() {
      // Each game opener hides the page screen and restarts the lobby before the view opens its
      // game; only the final view call differs.
      game.hidePageScreen();
      game.restartLobby();
      view.openSlots();
   }

   public static final void openPoker() {
      game.hidePageScreen();
      game.restartLobby();
      view.openPoker();
   }

   public static final void openBlackjack() {
      game.hidePageScreen();
      game.restartLobby();
      view.openBlackjack();
   }

   public static final void openRoulette() {
      game.hidePageScreen();
      game.restartLobby();
      view.openRoulette();
   }

   public static final void setEntryCount(int count) {
      GamePhase.entryCount = count;
   }

   /** Show a state-specific rules description in a marquee. */
   public static final void showRulesMessage(MarqueeText marquee) {
      // Any state outside the four cases keeps key -1, which still goes to Localizer.get and then
      // to setText.
      int key = -1;
      switch(MainScreen.state) {
      case 10:
         key = 32;
         break;
      case 20:
         key = 33;
         break;
      case 30:
         key = 30;
         break;
      case 40:
         key = 31;
      }

      marquee.setText(Localizer.get(key));
   }

   /** Show a state-specific hint message in a marquee. */
   public static final void showHintMessage(MarqueeText marquee) {
      // Uses the same state order as showRulesMessage, and each key is four below the matching
      // rules key: state 10 gives 28 here and 32 there.
      int key = -1;
      switch(MainScreen.state) {
      case 10:
         key = 28;
         break;
      case 20:
         key = 29;
         break;
      case 30:
         key = 26;
         break;
      case 40:
         key = 27;
      }

      marquee.setText(Localizer.get(key));
   }
}
