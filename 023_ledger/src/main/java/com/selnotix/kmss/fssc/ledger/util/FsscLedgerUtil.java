package com.selnotix.kmss.fssc.ledger.util;

public class FsscLedgerUtil {
}
