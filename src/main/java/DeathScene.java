/*
 * Runs the between-days dialogue screen and the 3D death sequence as a state machine keyed by an
 * int state. enter(), enterBankrupt() and leave() choose a starting state from PlayerState.
 * update() builds the page for a state the first time that state is seen, tracked through
 * shownState. handleInput() moves between states on key presses and either closes the screen or
 * hands over to game over. States 4 and 20 load an M3G world and play a run of shots, which
 * animate() advances by elapsed time and paint() draws under a black band.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.m3g.AnimationController;
import javax.microedition.m3g.Camera;
import javax.microedition.m3g.Node;
import javax.microedition.m3g.World;

final class DeathScene {
   private Casino casino;
   /**
    * Null until the first showPage, which asks casino to create it; later pages reuse it through
    * openPage. closeScreen dereferences it, so a page must have been shown first.
    */
   private GamePhase screen;
   private HeadsScene head;
   private int state;
   /**
    * The state whose page is already built; -1 makes update() rebuild even when state keeps the
    * same number as before.
    */
   private int shownState;
   /**
    * Page id last opened by showPage; -1 makes the first call always open a page.
    */
   public int currentPage = -1;
   /**
    * Last stage passed to playHeadStage; -1 lets the first setHeadStage call always play.
    */
   public int headStage = -1;
   /**
    * Set true on every entry and when the long sequence is finished, and false while a sequence is
    * starting and its text is hidden.
    */
   public boolean pagesShown = true;
   /**
    * SpeechBubble clears this while part of its text is still hidden, and sets it again when that
    * text is activated; handleInput ignores every key while it is false.
    */
   public static boolean inputEnabled = true;
   private FormattedText mainText;
   private Label leftSoftKey;
   private Label rightSoftKey;
   /**
    * Milliseconds spent in the current blink phase of the right soft key; it is not reset when a
    * state is entered.
    */
   private int blinkTimer = 0;
   private boolean blinkOn = true;
   /**
    * Text item that the browsers rewrite; startTextBrowser or startNumberBrowser must set it
    * before browseText or browseNumberText runs.
    */
   FormattedText browserText = null;
   int textIndex = 0;
   /**
    * The 31 string ids that state 29 steps through, starting at index 0.
    */
   int[] textIds = new int[]{109, 110, 111, 112, 113, 34, 116, 117, 115, 118, 121, 123, 126, 145, 146, 147, 148, 149, 150, 127, 128, 129, 130, 131, 132, 133, 134, 135, 136, 137, 119};
   int numberTextIndex = 0;
   /**
    * The five string ids that state 30 steps through.
    */
   int[] numberTextIds = new int[]{108, 120, 122, 124, 144};
   private boolean longSequence = true;
   /**
    * Milliseconds into the current shot, passed to world.animate; playShot sets it back to 0.
    */
   private int animTime = 0;
   private World world = null;
   /**
    * Position in animOrder of the shot now playing.
    */
   private int shotIndex = 0;
   // Animation and camera order of the long and the short death sequence; -1 ends a list.
   private static final int[] LONG_ANIMS = new int[]{0, 3, 1, 2, -1};
   private static final int[] LONG_CAMERAS = new int[]{0, 2, 1, 1, -1};
   private static final int[] SHORT_ANIMS = new int[]{1, 2, -1};
   private static final int[] SHORT_CAMERAS = new int[]{1, 1, -1};
   /**
    * Points at the LONG_ or SHORT_ list pair, chosen by loadSequence from longSequence.
    */
   private int[] animOrder;
   private int[] cameraOrder;
   /**
    * Length in milliseconds of the current shot, taken from shotDurations by animation index.
    */
   private int shotLength = 0;
   private boolean finalShotStarted = false;
   private boolean sequenceRunning = true;
   private Camera[] cameras = new Camera[3];
   private AnimationController[] controllers = new AnimationController[4];
   /**
    * Shot lengths in milliseconds, indexed by animation. The long order 0, 3, 1, 2 plays for 2667,
    * 3334, 6667 and 6634 ms.
    */
   private int[] shotDurations = new int[]{2667, 6667, 6634, 3334};
   /**
    * Only animation 2 is final, and it is the last entry before -1 in both orders, so playShot
    * reports the end there and the -1 marker is never read.
    */
   private boolean[] finalShot = new boolean[]{false, false, true, false};

   /**
    * Starts in state 0, which has no page in update() and no key handling, so enter() or
    * enterBankrupt() must run before the first update.
    */
   DeathScene(Casino casino, HeadsScene head) {
      this.casino = casino;
      this.head = head;
      this.state = 0;
      this.shownState = -1;
   }

   public final void enter() {
      // Clears the built-page marker so the chosen state's page is rebuilt even if it matches the
      // previous visit.
      this.shownState = -1;
      // Checked in order: a new save, then no coins, then no days left (0), then -1 days split
      // by loan, otherwise the days-left page.
      if (PlayerState.newGame) {
         this.state = 1;
         PlayerState.newGame = false;
      } else {
         // Runs before every check below, on each entry except the first after a new save.
         PlayerState.applyInterest();
         if (PlayerState.coins <= 0) {
            this.state = 9;
         } else {
            int daysLeft = PlayerState.getDaysLeft();
            if (daysLeft == 0) {
               this.state = 31;
            } else if (daysLeft == -1) {
               if (PlayerState.loan == 0) {
                  this.state = 7;
               } else {
                  this.state = 8;
               }
            } else {
               this.state = 5;
            }
         }
      }

      this.pagesShown = true;
   }

   /**
    * Goes straight to the bankrupt page, skipping interest and the day checks that enter() makes.
    */
   public final void enterBankrupt() {
      this.state = 9;
      this.shownState = -1;
      this.pagesShown = true;
      PlayerState.updateLevel();
   }

   /**
    * Returns false only when no repayment is possible and the level did not change, which closes
    * the screen at once.
    */
   public final boolean leave() {
      this.shownState = -1;
      // Runs before canRepay and compareSaved below.
      PlayerState.updateLevel();
      boolean stay = true;
      // A possible repayment takes priority: state 14 shows the balance, and declining it in
      // handleInput runs the same level branch as below.
      if (this.canRepay()) {
         this.state = 14;
      } else {
         // A result of 1 leads to the level-down page (26) or page 22; a result of 2 leads to the
         // offer (25) or page 24. Any other value keeps the current state.
         switch (PlayerState.compareSaved()) {
         case 0:
            // No key state is passed in here, so the current input of Screen is cleared instead.
            this.closeScreen(Screen.currentInput);
            stay = false;
            break;
         case 1:
            if (PlayerState.levelWentDown()) {
               this.state = 26;
               break;
            }
            this.state = 22;
            break;
         case 2:
            if (PlayerState.levelWentUp()) {
               this.state = 25;
               break;
            }
            this.state = 24;
            break;
         default:
            break;
         }
      }

      this.pagesShown = true;
      return stay;
   }

   // Sets up the page of the current state once, when that state is first reached.
   public final void update(int elapsed) {
      // Each case returns right after building, so the first frame of a state only builds its
      // page. States 13 and 14 also run the blink on that frame, and unlisted states do nothing.
      switch (this.state) {
      case 1:
         if (this.shownState != this.state) {
            this.showWelcome();
            this.shownState = this.state;
            return;
         }
         break;
      case 4:
         if (this.shownState != this.state) {
            this.startLongSequence();
            this.shownState = this.state;
            return;
         }
         break;
      case 5:
         if (this.shownState != this.state) {
            this.showDaysLeft();
            this.shownState = this.state;
            return;
         }
         break;
      case 7:
         if (this.shownState != this.state) {
            this.showNextLevelInfo();
            this.shownState = this.state;
            return;
         }
         break;
      case 8:
         if (this.shownState != this.state) {
            this.showLoanInfo(false);
            this.shownState = this.state;
            return;
         }
         break;
      case 9:
         if (this.shownState != this.state) {
            this.showBankrupt();
            this.shownState = this.state;
            return;
         }
         break;
      case 11:
         if (this.shownState != this.state) {
            this.showInstructions();
            this.shownState = this.state;
            return;
         }
         break;
      case 12:
         if (this.shownState != this.state) {
            this.showSummary();
            this.shownState = this.state;
            return;
         }
         break;
      case 13:
         if (this.shownState != this.state) {
            this.showBalance();
            this.shownState = this.state;
         }

         // The blink runs on every frame of states 13 and 14, not only when the page is built.
         this.updateBlink(elapsed);
         return;
      case 14:
         if (this.shownState != this.state) {
            this.showBalance();
            this.shownState = this.state;
         }

         this.updateBlink(elapsed);
         return;
      case 15:
         if (this.shownState != this.state) {
            this.showRepaid();
            this.shownState = this.state;
            return;
         }
         break;
      case 19:
         if (this.shownState != this.state) {
            this.showMilestone();
            this.shownState = this.state;
            return;
         }
         break;
      case 20:
         if (this.shownState != this.state) {
            this.startShortSequence();
            this.shownState = this.state;
            return;
         }
         break;
      case 21:
         if (this.shownState != this.state) {
            this.showMilestoneComment();
            this.shownState = this.state;
            return;
         }
         break;
      case 22:
         if (this.shownState != this.state) {
            this.showNoDowngradeComment();
            this.shownState = this.state;
            return;
         }
         break;
      case 24:
         if (this.shownState != this.state) {
            this.showNoUpgradeComment();
            this.shownState = this.state;
            return;
         }
         break;
      case 25:
         if (this.shownState != this.state) {
            this.showMembershipOffer();
            this.shownState = this.state;
            return;
         }
         break;
      case 26:
         if (this.shownState != this.state) {
            this.showLevelDown();
            this.shownState = this.state;
            return;
         }
         break;
      case 27:
         if (this.shownState != this.state) {
            this.showMembership();
            this.shownState = this.state;
            return;
         }
         break;
      case 28:
         if (this.shownState != this.state) {
            this.showNextStep();
            this.shownState = this.state;
            return;
         }
         break;
      case 29:
         if (this.shownState != this.state) {
            this.startTextBrowser();
            this.shownState = this.state;
            return;
         }
         break;
      case 30:
         if (this.shownState != this.state) {
            this.startNumberBrowser();
            this.shownState = this.state;
         }
         break;
      case 31:
         if (this.shownState != this.state) {
            this.showLoanInfo(true);
            this.shownState = this.state;
            return;
         }
         break;
      default:
         break;
      }

   }

   /**
    * Opens a page only when the id changes: the first call has casino create the screen, and later
    * calls reuse it. It then reloads text item 0 and both soft keys (-1 left, -2 right) and makes
    * the keys visible. Asking again for the current page returns the cached text and leaves key
    * visibility as it is, so two states on page 13 share one text item.
    */
   private FormattedText showPage(int page) {
      if (page != this.currentPage) {
         if (this.screen == null) {
            this.screen = this.casino.showPage(0, page);
         } else {
            this.screen.openPage(page);
         }

         ItemList items = this.screen.panel;
         this.mainText = (FormattedText) items.getItem(0);
         InterfaceScreen owner = items.owner;
         this.leftSoftKey = owner.getSoftKey(-1);
         this.rightSoftKey = owner.getSoftKey(-2);
         if (this.leftSoftKey != null) {
            this.leftSoftKey.visible = true;
         }

         if (this.rightSoftKey != null) {
            this.rightSoftKey.visible = true;
         }

         this.currentPage = page;
      }

      return this.mainText;
   }

   /**
    * Skips playHeadStage when the stage is unchanged, so repeated pages do not restart the head
    * animation.
    */
   private void setHeadStage(int stage) {
      if (this.headStage != stage) {
         this.head.playHeadStage(stage);
         this.headStage = stage;
      }

   }

   private void startBlink(boolean left) {
      if (left) {
         this.head.startBlinkLeft();
         return;
      }
      this.head.startBlinkRight();
   }

   private void showWelcome() {
      FormattedText text = this.showPage(13);
      this.setHeadStage(0);
      this.startBlink(true);
      text.setText(Localizer.get(107));
   }

   private void showInstructions() {
      FormattedText text = this.showPage(14);
      this.setHeadStage(2);
      text.setText(Localizer.get(108));
      // The placeholder always receives the fixed number 5.
      text.replacePlaceholder(Integer.toString(5));
   }

   private void showDaysLeft() {
      FormattedText text = this.showPage(13);
      this.setHeadStage(0);
      this.startBlink(false);
      int daysLeft = PlayerState.getDaysLeft();
      // With more than one day left, nextInt(5) picks one of the first five texts (index 0 to 4)
      // and the day count is inserted. With one day or fewer, the sixth text is used and no count
      // is inserted. For example, 3 days gives one of 109 to 113 with "3" filled in.
      text.setText(Localizer.get((new int[]{109, 110, 111, 112, 113, 114})[daysLeft > 1 ? new Random().nextInt(5) : 5]));
      if (daysLeft > 1) {
         text.replacePlaceholder(Integer.toString(daysLeft));
      }

      Casino.playMusic("dark.mid");
   }

   private void showNextLevelInfo() {
      FormattedText text = this.showPage(13);
      this.setHeadStage(0);
      this.startBlink(true);
      // -1 means there is no next level, which selects text 117 without placeholders.
      int needed = PlayerState.coinsToNextLevel();
      if (needed != -1) {
         text.setText(Localizer.get(116));
         // Placeholders are filled in order: the next level's label, then the coin amount.
         text.replacePlaceholders(new String[]{PlayerState.getNextLevelLabel(), Integer.toString(needed)});
         return;
      }
      text.setText(Localizer.get(117));
   }

   /**
    * gameOver is true for state 31 (no days left) and picks text 152; state 8 passes false and
    * gets 115.
    */
   private void showLoanInfo(boolean gameOver) {
      FormattedText text = this.showPage(13);
      this.setHeadStage(0);
      this.startBlink(false);
      if (gameOver) {
         text.setText(Localizer.get(152));
      } else {
         text.setText(Localizer.get(115));
      }

      // Placeholder order: getLoan() first, then the loan field.
      text.replacePlaceholders(new String[]{Integer.toString(PlayerState.getLoan()), Integer.toString(PlayerState.loan)});
      // Without interest the " +..." part of the message is cut off.
      String message;
      int plusIndex;
      // The cut happens only when " +" is found after index 0, and only the text before its first
      // occurrence is kept; a message without it stays whole.
      if (PlayerState.interestRate == 0 && (plusIndex = (message = text.text).indexOf(" +")) > 0) {
         text.setText(message.substring(0, plusIndex));
      }

   }

   private void showRepaid() {
      FormattedText text = this.showPage(13);
      this.setHeadStage(0);
      this.startBlink(true);
      text.setText(Localizer.get(118));
   }

   /**
    * Page 15 holds value fields at items 1, 3 and 5. The level line indexes five texts, so
    * PlayerState.level must be 0 to 4.
    */
   private void showSummary() {
      this.showPage(15);
      this.setHeadStage(2);
      ItemList items = this.screen.panel;
      ((FormattedText) items.getItem(1)).setText("$" + PlayerState.formatCoins());
      ((FormattedText) items.getItem(3)).setText("$" + Integer.toString(PlayerState.getLoan()));
      int[] levelTexts = new int[]{138, 139, 140, 141, 142};
      ((FormattedText) items.getItem(5)).setText(Localizer.get(levelTexts[PlayerState.level]));
   }

   /**
    * Same money fields as the summary, on page 16 and without the level line; used by states 13
    * and 14.
    */
   private void showBalance() {
      this.showPage(16);
      this.setHeadStage(2);
      ItemList items = this.screen.panel;
      ((FormattedText) items.getItem(1)).setText("$" + PlayerState.formatCoins());
      ((FormattedText) items.getItem(3)).setText("$" + Integer.toString(PlayerState.getLoan()));
   }

   // Blinks the right soft key: shown for 1000 ms, hidden for 500 ms.
   private void updateBlink(int elapsed) {
      // Without a right soft key nothing blinks and the timer does not advance.
      if (this.rightSoftKey != null) {
         boolean toggle = false;
         if (this.blinkOn) {
            if (this.blinkTimer >= 1000) {
               toggle = true;
            }
         } else if (this.blinkTimer >= 500) {
            toggle = true;
         }

         if (toggle) {
            this.blinkOn = !this.blinkOn;
            this.rightSoftKey.visible = this.blinkOn;
            this.blinkTimer = 0;
         }

         // The timer grows after the check, so a toggle happens on the first frame at or past the
         // limit. With 100 ms frames, the 11th call hides the key and the 16th shows it again.
         this.blinkTimer += elapsed;
      }

   }

   private void showMilestone() {
      FormattedText text = this.showPage(14);
      this.setHeadStage(2);
      // The milestone index picks one of three texts and must be 0 to 2. Only indexes 0 and 1 get
      // a day count from milestoneDays.
      int[] milestoneTexts = new int[]{120, 122, 124};
      int milestone = PlayerState.getMilestoneIndex();
      text.setText(Localizer.get(milestoneTexts[milestone]));
      if (milestone < 2) {
         text.replacePlaceholder(Integer.toString(PlayerState.milestoneDays[milestone]));
      }

   }

   private void showMilestoneComment() {
      FormattedText text = this.showPage(13);
      this.setHeadStage(1);
      text.setText(Localizer.get((new int[]{121, 123, 126})[PlayerState.getMilestoneIndex()]));
      Casino.playMusic("dark.mid");
   }

   private void showNoDowngradeComment() {
      FormattedText text = this.showPage(13);
      this.setHeadStage(0);
      this.startBlink(true);
      // nextInt(6) yields 0 to 5, so every one of the six texts can be chosen.
      text.setText(Localizer.get((new int[]{145, 146, 147, 148, 149, 150})[new Random().nextInt(6)]));
   }

   private void showNoUpgradeComment() {
      FormattedText text = this.showPage(13);
      this.setHeadStage(0);
      this.startBlink(false);
      text.setText(Localizer.get((new int[]{127, 128, 129, 130, 131, 132})[new Random().nextInt(6)]));
   }

   private void showLevelDown() {
      FormattedText text = this.showPage(13);
      this.setHeadStage(0);
      this.startBlink(false);
      text.setText(Localizer.get(137));
   }

   private void showMembershipOffer() {
      FormattedText text = this.showPage(13);
      this.setHeadStage(0);
      this.startBlink(true);
      // Levels 1 to 4 map to offerTexts[level - 1]; level 0 has no offer and shows "?".
      int[] offerTexts = new int[]{133, 134, 135, 136};
      if (PlayerState.level > 0) {
         text.setText(Localizer.get(offerTexts[PlayerState.level - 1]));
         return;
      }
      text.setText("?");
   }

   private void showMembership() {
      FormattedText text = this.showPage(17);
      this.setHeadStage(3);
      text.setText(Localizer.get((new int[]{138, 139, 140, 141, 142})[PlayerState.level]));
      Casino.playMusic("membership.mid");
   }

   private void showNextStep() {
      FormattedText text = this.showPage(14);
      this.setHeadStage(2);
      text.setText(Localizer.get(144));
      text.replacePlaceholder(Integer.toString(PlayerState.getStepForLevel()));
   }

   private void showBankrupt() {
      FormattedText text = this.showPage(13);
      this.setHeadStage(0);
      this.startBlink(true);
      text.setText(Localizer.get(119));
   }

   /**
    * States 29 and 30 are text browsers that restart at their first id on each entry and are
    * stepped by the left and right keys.
    */
   private void startTextBrowser() {
      FormattedText text = this.browserText = this.showPage(13);
      this.setHeadStage(0);
      this.textIndex = 0;
      text.setText(Localizer.get(this.textIds[this.textIndex]));
   }

   private void startNumberBrowser() {
      FormattedText text = this.browserText = this.showPage(14);
      this.setHeadStage(2);
      this.numberTextIndex = 0;
      text.setText(Localizer.get(this.numberTextIds[this.numberTextIndex]));
   }

   /**
    * Clamps at both ends, so pressing forward on the last id (index 30) only rewrites the same
    * text.
    */
   private void browseText(boolean forward) {
      if (forward) {
         if (this.textIndex < this.textIds.length - 1) {
            ++this.textIndex;
         }
      } else if (this.textIndex > 0) {
         --this.textIndex;
      }

      this.browserText.setText(Localizer.get(this.textIds[this.textIndex]));
   }

   private void browseNumberText(boolean forward) {
      if (forward) {
         if (this.numberTextIndex < this.numberTextIds.length - 1) {
            ++this.numberTextIndex;
         }
      } else if (this.numberTextIndex > 0) {
         --this.numberTextIndex;
      }

      this.browserText.setText(Localizer.get(this.numberTextIds[this.numberTextIndex]));
   }

   /**
    * Left soft or fire moves the state forward and returns, so right soft is looked at only when
    * neither is pressed. close and finish are applied after the switch, once the new state is set.
    */
   public final void handleInput(KeyState keyState) {
      if (DeathScene.inputEnabled) {
         if (keyState.softLeft || keyState.fire) {
            boolean close = false;
            boolean finish = false;
            switch (this.state) {
            case 1:
               this.state = 11;
               break;
            case 4:
               // In a sequence state the press only counts once animate() has shown the left key
               // again at the end of the sequence.
               if (this.leftSoftKey.visible) {
                  this.pagesShown = true;
                  finish = true;
               }
               break;
            case 5:
               // States 5 and 8 go on through afterDaysLeft: to the balance page 13 when repayment
               // is possible, otherwise to the summary.
               this.afterDaysLeft();
               break;
            case 7:
               this.state = 12;
               break;
            case 8:
               this.afterDaysLeft();
               break;
            case 9:
               // A loan that crosses a threshold leads to the milestone page. Otherwise the
               // summary is shown.
               if (PlayerState.takeLoan()) {
                  this.state = 19;
                  break;
               }
               this.state = 12;
               break;
            case 11:
               close = true;
               break;
            case 12:
               close = true;
               break;
            case 13:
               close = true;
               break;
            case 14:
               // Same level-change branch as leave(), reached when the repayment offer is
               // declined.
               switch (PlayerState.compareSaved()) {
               case 0:
                  close = true;
                  break;
               case 1:
                  if (PlayerState.levelWentDown()) {
                     this.state = 26;
                     break;
                  }
                  this.state = 22;
                  break;
               case 2:
                  if (PlayerState.levelWentUp()) {
                     this.state = 25;
                     break;
                  }
                  this.state = 24;
                  break;
               default:
                  break;
               }
               break;
            case 15:
               close = true;
               break;
            case 19: {
               // Milestone 2 also goes on to its comment: the short sequence (state 20) would free
               // the lobby and the dealer's heads that the comment and the lobby still need.
               if (PlayerState.getMilestoneIndex() == 2) {
                  this.state = 21;
                  break;
               }
               this.state = 21;
               break;
            }
            case 20:
               // After the short sequence the milestone comment follows.
               if (this.leftSoftKey.visible) {
                  this.pagesShown = true;
                  this.state = 21;
               }
               break;
            case 21:
               this.state = 12;
               break;
            case 22:
               this.state = 12;
               break;
            case 24:
               this.state = 12;
               break;
            case 25:
               this.state = 27;
               break;
            case 26:
               this.state = 12;
               break;
            case 27:
               this.state = 28;
               break;
            case 28:
               this.state = 12;
               break;
            case 29:
               this.browseText(true);
               break;
            case 30:
               this.browseNumberText(true);
               break;
            case 31:
               // No days left leads from the loan message into the long sequence.
               this.state = 4;
               break;
            default:
               break;
            }

            if (close) {
               this.closeScreen(keyState);
            }

            if (finish) {
               this.finishSequence();
            }

            return;
         }

         if (keyState.softRight) {
            switch (this.state) {
            case 13:
               // The result is not used; a failed repayment leaves state 13 and its blinking key
               // in place.
               this.tryRepay();
               return;
            case 14:
               this.tryRepayAfterGame();
               return;
            case 29:
               this.browseText(false);
               return;
            case 30:
               this.browseNumberText(false);
               break;
            default:
               break;
            }
         }
      }
   }

   /**
    * Moves to the repaid page only when canRepay holds and PlayerState.repayLoan reports success.
    */
   private boolean tryRepay() {
      boolean done = false;
      if (this.canRepay() && PlayerState.repayLoan()) {
         this.state = 15;
         done = true;
      }

      return done;
   }

   /**
    * After a successful repayment at the end of a game, the offer page (25) follows when the level
    * went up, otherwise page 24.
    */
   private boolean tryRepayAfterGame() {
      boolean done = false;
      if (this.canRepay() && PlayerState.repayLoan()) {
         if (PlayerState.levelWentUp()) {
            this.state = 25;
         } else {
            this.state = 24;
         }
         done = true;
      }

      return done;
   }

   private void afterDaysLeft() {
      if (this.canRepay()) {
         this.state = 13;
         return;
      }
      this.state = 12;
   }

   private boolean canRepay() {
      // Coins must exceed the loan plus the level step. For example, a loan of 500 and a step of
      // 100 need more than 600 coins. The loan field must also be positive.
      if (PlayerState.coins > PlayerState.getLoan() + PlayerState.getStepForLevel() && PlayerState.loan > 0) {
         return true;
      }
      return false;
   }

   /**
    * Resets the heads, switches the lobby to state 1 and sends the screen back to page 0 with both
    * soft keys visible. It then clears the key state so the same press does not act on the lobby.
    */
   private void closeScreen(KeyState keyState) {
      this.head.reset();
      this.casino.lobbyScreen.switchState(1);
      this.screen.openPage(0);
      if (this.leftSoftKey != null) {
         this.leftSoftKey.visible = true;
      }

      if (this.rightSoftKey != null) {
         this.rightSoftKey.visible = true;
      }

      keyState.reset();
   }

   private void finishSequence() {
      this.casino.showGameOver();
   }

   private void startShortSequence() {
      // The loaded text stays hidden, along with the left key, until animate() ends the sequence
      // and shows both.
      FormattedText text = this.showPage(13);
      text.setText(Localizer.get(125));
      text.visible = false;
      this.leftSoftKey.visible = false;
      this.pagesShown = false;
      this.longSequence = false;
      this.loadSequence();
   }

   private void startLongSequence() {
      // Page 18's first item is hidden while the shots play; animate() makes it visible at the
      // end.
      this.showPage(18);
      ((PagedText) this.screen.panel.getItem(0)).visible = false;
      this.leftSoftKey.visible = false;
      this.pagesShown = false;
      this.longSequence = true;
      SettingsStore.resetKeepingBest();
      this.loadSequence();
   }

   // Loads the death sequence world once (freeing the intro and lobby first) and starts its first shot.
   private void loadSequence() {
      // The world loads only once, after the intro and lobby assets are freed. Later calls only
      // show or hide the long sequence's node and restart the shots.
      if (this.world == null) {
         // These three releases and the gc call come before the sequence world is loaded, on the
         // first load only.
         ResourceCache.evict("intro.m3g");
         this.casino.lobbyScreen.clearWorld();
         this.casino.lobbyScreen.heads.release();
         System.gc();
         World world = this.world = (World) ResourceCache.loadResource("death_sequence.m3g", true);
         // Cameras and controllers are stored by the index values used in the LONG_ and SHORT_
         // order lists.
         this.cameras[0] = (Camera) world.find(653251478);
         this.cameras[1] = (Camera) world.find(124296655);
         this.cameras[2] = (Camera) world.find(901844788);
         this.controllers[0] = (AnimationController) world.find(758867843);
         this.controllers[1] = (AnimationController) world.find(595299816);
         this.controllers[2] = (AnimationController) world.find(875725651);
         this.controllers[3] = (AnimationController) world.find(991332162);
      }

      ((Node) this.world.find(296699498)).setRenderingEnable(this.longSequence);

      // Every start resets the shot counters, so a second sequence plays from its first shot.
      this.shotLength = 0;
      this.animTime = 0;
      this.shotIndex = 0;
      this.finalShotStarted = false;
      this.sequenceRunning = true;
      if (this.longSequence) {
         this.animOrder = LONG_ANIMS;
         this.cameraOrder = LONG_CAMERAS;
      } else {
         this.animOrder = SHORT_ANIMS;
         this.cameraOrder = SHORT_CAMERAS;
      }

      // The long order starts with animation 0 under camera 0, the short one with animation 1
      // under camera 1.
      this.playShot(0);
   }

   /**
    * Returns the value of world.animate, the M3G validity interval in milliseconds.
    */
   public final int animate(int elapsed) {
      // When the final shot starts, finalShotStarted is set but the shot still plays its full
      // length. Only the next expiry stops the sequence and shows the text and left key.
      if (this.animTime > this.shotLength && this.sequenceRunning) {
         if (this.finalShotStarted) {
            this.sequenceRunning = false;
            ((PagedText) this.screen.panel.getItem(0)).visible = true;
            this.leftSoftKey.visible = true;
         } else if (this.playShot(this.shotIndex + 1)) {
            ++this.shotIndex;
         } else {
            this.finalShotStarted = true;
         }
      }

      // The world is animated before animTime grows, so each shot's first frame is drawn at time
      // 0.
      int next = this.world.animate(this.animTime);
      this.animTime += elapsed;
      return next;
   }

   // Returns false when the started shot is the last one of the sequence.
   private boolean playShot(int shot) {
      int anim = this.animOrder[shot];
      int camera = this.cameraOrder[shot];
      this.world.setActiveCamera(this.cameras[camera]);
      // Counts down over all four controllers and gives weight 1 to the chosen animation and 0 to
      // the rest, so one animation at a time drives the world.
      int index = this.controllers.length;

      while (--index >= 0) {
         this.controllers[index].setWeight(index == anim ? 1.0F : 0.0F);
      }

      // Also resets animTime, so the new shot starts counting from 0.
      this.shotLength = this.shotDurations[anim];
      this.animTime = 0;
      if (!this.finalShot[anim]) {
         return true;
      }
      return false;
   }

   public final void paint(Graphics graphics) {
      // Rows 0 to 55 are filled black, and the 3D viewport covers rows 55 to 207.
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 56);
      WorldScreen.graphics3D.bindTarget(graphics);
      WorldScreen.graphics3D.setViewport(0, 55, 176, 153);

      // releaseTarget runs in finally so the Graphics is released even if rendering throws.
      try {
         WorldScreen.graphics3D.render(this.world);
      } finally {
         WorldScreen.graphics3D.releaseTarget();
      }

   }
}
