/*
 * Session proxy built from a name and a target, adding nothing to SessionProxy.
 */
package SyvaZo;

class NamedSessionProxy extends SessionProxy {
   public NamedSessionProxy(String name, SessionTarget target) {
      super(name, target);
   }
}
