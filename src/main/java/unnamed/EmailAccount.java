/*
 * Immutable value for one linked email address, whose equality, hash and text form all come from
 * that single non-null string.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class EmailAccount implements LinkedAccountBase {
  public final String emailAddress;
public EmailAccount(String emailAddress) {
        // getClass() throws NullPointerException for a null address, so the field is never null.
        emailAddress.getClass();
        this.emailAddress = emailAddress;
    }
@Override
  public final boolean equals(Object other) {  
       
    if (this == other) return true;  
         
    if (!(other instanceof EmailAccount)) return false;  
        var that = (EmailAccount) other;

   
    // Plain case-sensitive string comparison of the two addresses.
    if (!Intrinsics.areEqual(emailAddress, that.emailAddress)) return false;

    return true;
  }	  

  
  @Override
  public final int hashCode() {  
       
    return emailAddress.hashCode();
  }	


  @Override
  public final String toString() {  
       
    return "EmailAccount(emailAddress=" + emailAddress + ")";
  }	


}
