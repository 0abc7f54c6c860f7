/*
 * Holds the labels that the mail, inventory and status screens read, as static fields that are not
 * final, so each can be replaced at run time. Screens show the stored value, not the field's name:
 * delete holds "Write", reply holds "Delete", and forward and refresh hold the two bulk-delete
 * labels. Numbered texts are reached by index through the array at the end.
 */
package com.game.text;

/** Plain placeholder labels for mail and status texts; each value is a short label made from the member name. */
// The mail texts say what their widgets do, whatever their names: the form's toField holds the
// title and subjectField the receiver; MailInbox's buttons 1001-1004 delete the ticked mails,
// delete the read ones, write a mail and delete all.
public final class Texts {
    public static String addLabel = "Add";
    public static String amountLabel = "Amount";
    public static String attachmentLabel = "Item";
    public static String attachTitle = "Attach";
    public static String bodyHint = "Enter the body";
    public static String bodyLabel = "Body";
    public static String cancelLabel = "Cancel";
    public static String cannotDeleteAttached = "Cannot delete attached mail";
    public static String claimed = "Attached";
    public static String closeLabel = "Close";
    public static String confirmDeleteAll = "Delete all mail?";
    public static String confirmText = "Are you sure?";
    public static String defaultTo = "All";
    public static String delete = "Write";
    public static String expiresIn = "Expires in ";
    public static String feeLabel = "Fee";
    public static String forward = "Del. read";
    public static String inbox = "Inbox";
    public static String insufficientFunds = "Not enough funds: %s";
    /**
     * Ends with a space so that text appended to it stays separated; expiresIn does the same.
     */
    public static String loadingPrefix = "Loading ";
    /**
     * The three low-supply texts are separate fields with the same value, so each can be changed
     * on its own.
     */
    public static String lowSupplyA = "Low supply";
    public static String lowSupplyB = "Low supply";
    public static String lowSupplyC = "Low supply";
    public static String mailCount = "Mail: ";
    public static String mailSuffix = "items";
    /**
     * missingSubject asks for the receiver and missingTo for the title, matching a form whose
     * subjectField holds the receiver and whose toField holds the title.
     */
    public static String missingSubject = "Enter a receiver";
    public static String missingTo = "Enter a title";
    public static String nothingSelected = "Nothing selected";
    public static String refresh = "Del. all";
    public static String reply = "Delete";
    public static String selectAll = "Select all";
    public static String sendLabel = "Send";
    public static String stepType21Text = "Step 21";
    public static String stepType22Text = "Step 22";
    /**
     * subject and subjectLabel name the receiver, and toLabel and toText name the title.
     */
    public static String subject = "Receiver";
    public static String subjectLabel = "To";
    public static String toLabel = "Title";
    public static String toText = "Title";
    /** Texts by number (Util.textFor): the inventory pages' default description (15) and hint (105). */
    public static String[] numbered = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "No description", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "Tap an item to see it"};
}
