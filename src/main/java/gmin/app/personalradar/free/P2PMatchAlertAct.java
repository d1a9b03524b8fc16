package gmin.app.personalradar.free;

import gmin.app.personalradar.free.lcscr.ActLockScreenNotyfication2;

public class P2PMatchAlertAct extends ActLockScreenNotyfication2 {
}
