package com.selnotix.kmss.fssc.loan.listener;

public class FsscLoanRepaymentArchivesAutoFileThread {
}
