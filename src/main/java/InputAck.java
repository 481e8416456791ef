/**
 * Polls as its parent does, then clears heldMask after every poll.
 */
public final class InputAck extends KeyState {

   public final boolean poll() {
      boolean result = super.poll();
      this.heldMask = 0;
      return result;
   }
}
