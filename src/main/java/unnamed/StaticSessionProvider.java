/*
 * Hands out one fixed Session given at construction; isRefreshable always returns false.
 */
package unnamed;

public final class StaticSessionProvider implements SessionProvider {
   public final Session session;

   public StaticSessionProvider(Session session) {
      this.session = session;
   }

   @Override
   public final boolean isRefreshable() {
      return false;
   }

   @Override
   public final Session getSession() {
      return this.session;
   }
}
