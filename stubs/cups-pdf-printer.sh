#!/usr/bin/env bash
# Stand-in printer for File > Print...: CUPS with its PDF printer, from Debian's packages, made the
# default printer. Each job is written as a PDF into the printing user's ~/PDF. Run it as root.
set -e
pkgs="cups cups-bsd printer-driver-cups-pdf"
if ! dpkg -s $pkgs >/dev/null 2>&1; then
	apt-get update -qq
	DEBIAN_FRONTEND=noninteractive apt-get install -y -qq $pkgs
fi
pgrep -x cupsd >/dev/null || cupsd
for i in $(seq 50); do lpstat -r 2>/dev/null | grep -q "scheduler is running" && break; sleep 0.2; done
lpadmin -p PDF -E -v cups-pdf:/ -P /usr/share/ppd/cups-pdf/CUPS-PDF_opt.ppd
lpadmin -d PDF
