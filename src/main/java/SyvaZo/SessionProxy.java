/*
 * Binds a fixed session name to a target, so callers run commands without passing the name; the
 * result or ProcessingException comes straight from the target.
 */
package SyvaZo;

/** A session under a name: hands each command on to its target together with that name. */
class SessionProxy {
   private final String name;
   private final SessionTarget target;

   SessionProxy(String name, SessionTarget target) {
      this.name = name;
      this.target = target;
   }

   Object execute(String command) throws ProcessingException {
      return this.target.execute(this.name, command);
   }
}
